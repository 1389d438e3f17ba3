/*
 * Selects the haveUpdate pair from the device state for HaveUpdateListener; a null value passes
 * through unchanged.
 */
package ai.albeto.android.albeto.anew.pages.device

import state.MyDeviceState

object HaveUpdateProperty : Function1<MyDeviceState, Pair<Boolean, String>?> {

    override operator fun invoke(state: MyDeviceState): Pair<Boolean, String>? {
        return state.haveUpdate
    }
}
