/*
 * Hands FlowEventBus a ReTranscriptionListener bound to this fragment, under the RE_TRANSCRIPTION
 * key.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun TranscriptionFragment.observeReTranscription() {
    FlowEventBus.subscribe("RE_TRANSCRIPTION", ReTranscriptionListener(this))
}
