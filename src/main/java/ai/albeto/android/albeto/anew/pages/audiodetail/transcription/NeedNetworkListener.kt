/*
 * Handles a need-network event by logging its payload and showing the shared tips dialog with a
 * network-required message.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.R
import logging.AppLog

class NeedNetworkListener(private val fragment: TranscriptionFragment) : (String) -> Unit {

    override fun invoke(it: String) {
        AppLog.log("NEED_NETWORK:[$it]")
        fragment.tipsButtonDialog.apply {
            setTitleRes(R.string.CAUTION)
            setMessageRes(R.string.transcrib_need_network)
            setCompleteTextRes(R.string.voicefile_GotIt)
            // Skipping show when the dialog is open lets this reuse a dialog that another event
            // may already have opened.
            if (!isShowing) show()
        }
    }

}
