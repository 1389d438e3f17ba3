/*
 * Reconfigures the fragment's tips dialog as a caution about insufficient remaining transfer
 * duration, with Later and Subscribe buttons where Subscribe runs SecNotEnoughDialogNavigation.
 * The received Long is only logged and plays no part in the dialog.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.R
import logging.AppLog

internal class ShowSecNotEnoughListener(private val fragment: TranscriptionFragment) : (Long) -> Unit {
    override fun invoke(secNotEnough: Long) {
        AppLog.log("SHOW_SEC_NOT_ENOUGH:[$secNotEnough]")
        fragment.tipsOptionalDialog.also { tipsOptionalButtonDialog ->
            tipsOptionalButtonDialog.setTitleRes(R.string.CAUTION)
            tipsOptionalButtonDialog.setMessageRes(R.string.The_remaining_transfer_duration_of_the_user_is_insufficient)
            tipsOptionalButtonDialog.setCancelTextRes(R.string.Later)
            tipsOptionalButtonDialog.setSureTextRes(R.string.Subscribe)
            tipsOptionalButtonDialog.setOnSureListener(SecNotEnoughDialogNavigation(fragment))
            // Texts and the sure listener are reset on every event, but show() is skipped while
            // the dialog is already visible.
            if (tipsOptionalButtonDialog.isShowing) {
                return@also
            }

            tipsOptionalButtonDialog.show()
        }
    }
}
