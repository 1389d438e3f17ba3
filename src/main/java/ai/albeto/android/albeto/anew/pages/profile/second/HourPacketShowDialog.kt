/*
 * Creates an information dialog for the fragment from three string resources, attaches
 * HourPacketTipsAction as its close listener, and calls show() only when isShowing is false.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import dialogs.InformationDialogFactory

internal class HourPacketShowDialog(private val fragment: GetPremiumFragment) {

    fun show() {
        val builderThumbsUp =
            InformationDialogFactory.create(
                fragment,
                R.string.Congrats,
                R.string.Transcription_Quota_is_now_added_to_your_account,
                R.string.Explore_now
            )
        // The close listener is set before show() so it is already attached while the dialog is on
        // screen.
        builderThumbsUp.setCloseListener(HourPacketTipsAction(fragment))
        if (!builderThumbsUp.isShowing) {
            builderThumbsUp.show()
        }
    }


}
