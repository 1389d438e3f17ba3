/*
 * Sets the shared isFotaPending flag, then marks the OTA push as finished in UI state.
 */
package ai.albeto.android.albeto.anew.pages.device

import livedata.setState

suspend fun MyDeviceViewModel.onOtaPushFinish() {
    MyDeviceViewModel.isFotaPending = true
    mutableUiState.setState(OtaPushFinishReducer)
}
