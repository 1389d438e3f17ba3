/*
 * Reducer that only sets isOtaFinished to true, leaving loading, progress and pendingTask as they
 * were.
 */
package ai.albeto.android.albeto.anew.pages.device

import r.MyDeviceState

object OtaPushFinishReducer : (MyDeviceState) -> MyDeviceState {
    override fun invoke(oldState: MyDeviceState): MyDeviceState {
        return oldState.copy(
            isOtaFinished = true
        )
    }
}
