/*
 * Hands FlowEventBus a NeedNetworkListener bound to this fragment, under the need-network key.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun TranscriptionFragment.observeNeedNetwork() {
    FlowEventBus.subscribe("TranscriptionViewModel-neednetwork", NeedNetworkListener(this))
}
