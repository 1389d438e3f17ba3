/*
 * Shows the caution dialog about audio files left on the device, then unpairs through the view
 * model according to the user's choice: Keep passes false, while Erase dismisses the dialog and
 * passes true.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog

/**
 * Asks whether the audio files still on the device should be kept or erased before unbinding.
 */
internal fun MyDeviceFragment.showUnbindingTips() {
    val dialog: TipsOptionalButtonDialog = tipsOptionalButtonDialog
    dialog.apply {
        setTitleRes(R.string.CAUTION)
        setMessageRes(R.string.You_still_have_audio_files_on_your_device__Do_you_need_to_erase_them_when_you_unbundle_)
        setSureTextRes(R.string.Keep)
        setOnSureListener { this@showUnbindingTips.viewModel.depairDevice(false) }
        setCancelTextRes(R.string.Erase)
        setOnCancelListener {
            dialog.dismiss()
            this@showUnbindingTips.viewModel.depairDevice(true)
        }
        // The dialog is an instance held by the fragment, so it is shown only when it is not
        // already visible.
        if(!isShowing){
            show()
        }
    }
}
