/*
 * Reducer that marks depairing as in progress by setting loading to the pair (DEPAIR, true).
 */
package ai.albeto.android.albeto.anew.pages.device

import r.MyDeviceState

object DepairLoadingReducer : (MyDeviceState) -> MyDeviceState {
    override fun invoke(oldState: MyDeviceState): MyDeviceState {
        return oldState.copy(
            loading = Pair(MyDeviceLoading.DEPAIR, true)
        )
    }
}
