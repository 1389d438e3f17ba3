/*
 * Turns a not-membership event into a two-button notice that offers plan management. It uses the
 * optional dialog, not the tips button dialog used by the other listeners.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.R
import logging.AppLog

class ShowNotMembershipListener(private val fragment: TranscriptionFragment) : (String) -> Unit {

    override fun invoke(it: String) {
        AppLog.log("SHOW_NOT_MEMBERSHIP:[$it]")
        fragment.tipsOptionalDialog.apply {
            setTitleRes(R.string.Notice)
            setMessageRes(R.string.Unlock_transliteration_rights_and_become_a_member_now_)
            setCancelTextRes(R.string.Later)
            setSureTextRes(R.string.Plan_Mnagement)
            // Each event sets a new NotMembershipDialogNavigation for this fragment on the sure
            // button.
            setOnSureListener(NotMembershipDialogNavigation(fragment))
            // An open dialog keeps showing with the refreshed texts and listener.
            if (!isShowing) show()
        }
    }

}
