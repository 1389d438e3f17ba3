/*
 * Hands FlowEventBus a ShowNotMembershipListener bound to this fragment, under the not-membership
 * key.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun TranscriptionFragment.observeShowNotMembership() {
    FlowEventBus.subscribe("TranscriptionViewModel-SHOW_NOT_MEMBERSHIP", ShowNotMembershipListener(this))
}
