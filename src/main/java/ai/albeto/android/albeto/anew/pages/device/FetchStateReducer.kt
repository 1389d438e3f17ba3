/*
 * Reducer that marks state fetching as done by setting loading to (FETCHSTATE, false), replacing
 * any other loading pair.
 */
package ai.albeto.android.albeto.anew.pages.device

import r.MyDeviceState

object FetchStateReducer : (MyDeviceState) -> MyDeviceState {
    override fun invoke(oldState: MyDeviceState): MyDeviceState {
        return oldState.copy(
            loading = Pair(MyDeviceLoading.FETCHSTATE, false)
        )
    }
}
