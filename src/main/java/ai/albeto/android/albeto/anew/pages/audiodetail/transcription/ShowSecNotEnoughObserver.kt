/*
 * Subscribes ShowSecNotEnoughListener for the given fragment to the
 * TranscriptionViewModel-SHOW_SEC_NOT_ENOUGH key on FlowEventBus.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun observeShowSecNotEnough(fragment: TranscriptionFragment) {
    FlowEventBus.subscribe(
        "TranscriptionViewModel-SHOW_SEC_NOT_ENOUGH",
        ShowSecNotEnoughListener(fragment)
    )
}
