/*
 * Hands FlowEventBus a GetUserInfoFailListener bound to this fragment, under the user-info-failure
 * key.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun TranscriptionFragment.observeGetUserInfoFail() {
    FlowEventBus.subscribe(
        "TranscriptionViewModel-GET_USER_INFO_FAIL",
        GetUserInfoFailListener(this)
    )
}
