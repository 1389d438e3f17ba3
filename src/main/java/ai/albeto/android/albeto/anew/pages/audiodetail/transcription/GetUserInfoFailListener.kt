/*
 * Handles a user-info-failure event by logging its payload and then filling the fragment's tips
 * dialog with caution text.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.R
import logging.AppLog

class GetUserInfoFailListener(private val fragment: TranscriptionFragment) : (String) -> Unit {

    override fun invoke(it: String) {
        AppLog.log("GET_USER_INFO_FAIL:[$it]")
        fragment.tipsButtonDialog.apply {
            setTitleRes(R.string.CAUTION)
            setMessageRes(R.string.get_user_info_fail)
            setCompleteTextRes(R.string.voicefile_GotIt)
            // The tips dialog is shared with other listeners, so if it is already open its texts
            // are replaced and it is not shown again.
            if (!isShowing) show()
        }
    }

}
