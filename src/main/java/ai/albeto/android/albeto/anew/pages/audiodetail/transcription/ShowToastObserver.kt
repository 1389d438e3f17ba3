/*
 * Subscribes ShowToastListener for the given fragment to the TranscriptionViewModel-show_toast key
 * on FlowEventBus.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun observeShowToast(fragment: TranscriptionFragment) {
    FlowEventBus.subscribe(
        "TranscriptionViewModel-show_toast",
        ShowToastListener(fragment)
    )
}
