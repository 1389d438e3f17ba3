/*
 * Reconfigures the fragment's optional-button dialog into a second caution prompt before device
 * files are erased. Keep calls depair(false) and Erase calls depair(true), each through its own
 * listener.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog

class DepairDeviceConfirmShower(
    private val thisApply: TipsOptionalButtonDialog,
    private val fragment: MyDeviceFragment,
): Function0<Unit> {
    override operator fun invoke() {
        thisApply.skipDismiss = true
        fragment.tipsOptionalButtonDialog.apply {
            setTitleRes(R.string.CAUTION)
            setMessageRes(R.string.Are_you_sure_you_need_to_clear_all_files_on_the_device__Cannot_be_retrieved_after_clearing_)
            setSureTextRes(R.string.Keep)
            setOnSureListener(DoubleConfirmKeepListener(fragment))
            setCancelTextRes(R.string.Erase)
            setOnCancelListener(DoubleConfirmEraseListener(fragment))
            // The dialog is shared and held by the fragment, so its texts and listeners are
            // replaced every time, but show is only called when it is not already visible.
            if (!isShowing) {
                show()
            }
        }
    }
}
