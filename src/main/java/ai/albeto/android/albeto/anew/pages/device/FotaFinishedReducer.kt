/*
 * Reducer for a finished firmware update that clears loading, pendingTask and otaError, resets
 * progress to 0, and sets both isOtaFinished and isFotaFinished to true.
 */
package ai.albeto.android.albeto.anew.pages.device

import r.MyDeviceState

object FotaFinishedReducer : (MyDeviceState) -> MyDeviceState {
    override fun invoke(oldState: MyDeviceState): MyDeviceState {
        return oldState.copy(
            loading = null,
            pendingTask = null,
            progress = 0,
            isOtaFinished = true,
            isFotaFinished = true,
            otaError = null
        )
    }
}
