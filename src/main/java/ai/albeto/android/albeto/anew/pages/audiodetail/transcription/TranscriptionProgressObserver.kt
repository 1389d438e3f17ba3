/*
 * Hands FlowEventBus a TranscriptionProgressListener bound to this fragment, under the
 * TRANSCRIPTION_PROGRESS key. Its payload is a key and percent pair.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun TranscriptionFragment.observeTranscriptionProgress() {
    FlowEventBus.subscribe(
        "TRANSCRIPTION_PROGRESS",
        TranscriptionProgressListener(this)
    )
}
