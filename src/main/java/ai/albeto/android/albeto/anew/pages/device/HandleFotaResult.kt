/*
 * Applies FotaFinishedReducer to mutableUiState, which moves the UI into its update-finished
 * state.
 */
package ai.albeto.android.albeto.anew.pages.device

import livedata.setState

suspend fun MyDeviceViewModel.handleFotaResult() {
    mutableUiState.setState(FotaFinishedReducer)
}
