/*
 * Reducer built with one CHOtaPushError that ends an OTA push as failed. It clears loading and
 * pendingTask, resets progress to 0, sets isOtaFinished to false, stores the error in otaError,
 * and leaves isFotaFinished as it was.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHOtaPushError
import r.MyDeviceState

class OtaPushErrorReducer(private val error: CHOtaPushError) : (MyDeviceState) -> MyDeviceState {
    override fun invoke(oldState: MyDeviceState): MyDeviceState {
        return oldState.copy(
            loading = null,
            pendingTask = null,
            progress = 0,
            isOtaFinished = false,
            otaError = error
        )
    }
}
