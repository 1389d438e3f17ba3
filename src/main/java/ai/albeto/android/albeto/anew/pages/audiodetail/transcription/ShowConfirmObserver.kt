/*
 * Subscribes ShowConfirmListener for the given fragment to the TranscriptionViewModel-SHOW_CONFIRM
 * key on FlowEventBus.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun observeShowConfirm(fragment: TranscriptionFragment) {
    FlowEventBus.subscribe(
        "TranscriptionViewModel-SHOW_CONFIRM",
        ShowConfirmListener(fragment)
    )
}
