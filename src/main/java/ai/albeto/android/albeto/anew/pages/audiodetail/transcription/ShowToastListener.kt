/*
 * Logs each received toast text and passes it unchanged to the fragment's showToast.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import logging.AppLog

internal class ShowToastListener(private val fragment: TranscriptionFragment) : (String) -> Unit {
    override fun invoke(content: String) {
        AppLog.log("SHOW_TOAST:[$content]")
        fragment.showToast(content)
    }
}
