/*
 * Reducer that stores a Double progress as an Int. Because toInt truncates toward zero, a progress
 * of 42.9 is stored as 42.
 */
package ai.albeto.android.albeto.anew.pages.device

import r.MyDeviceState

class OtaPushProgressReducer(private val progress: Double) : (MyDeviceState) -> MyDeviceState {
    override fun invoke(oldState: MyDeviceState): MyDeviceState {
        return oldState.copy(
            progress = progress.toInt()
        )
    }
}
