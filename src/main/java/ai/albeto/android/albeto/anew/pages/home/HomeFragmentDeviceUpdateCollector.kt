/*
 * Suspends to subscribe this fragment to firmware-update events, handing each value to
 * HomeFragmentDeviceUpdateHandler.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun HomeFragment.homeFragmentDeviceUpdateCollector() {
    FlowEventBus.subscribe(
        "SHOW_DEVICE_VERSION_UPDATE_DIALOG",
        HomeFragmentDeviceUpdateHandler(this)
    )
}
