/*
 * Stores the given OTA push error in UI state through OtaPushErrorReducer, which also clears
 * loading and resets progress.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHOtaPushError
import livedata.setState

suspend fun MyDeviceViewModel.handleOTAPushError(error: CHOtaPushError) {
    mutableUiState.setState(OtaPushErrorReducer(error))
}
