/*
 * Reducer that returns the state with isDisconnected set to true and other fields left as they
 * were.
 */
package ai.albeto.android.albeto.anew.pages.device

import r.MyDeviceState

object ClientDisconnectReducer : (MyDeviceState) -> MyDeviceState {

    override fun invoke(oldState: MyDeviceState): MyDeviceState {
        return oldState.copy(
            isDisconnected = true
        )
    }

}
