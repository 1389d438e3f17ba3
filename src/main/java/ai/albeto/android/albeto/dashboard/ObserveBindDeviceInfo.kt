/*
 * Suspending extension that subscribes the activity's bind-device-info callback to the
 * UPDATE_BIND_DEVICE_INFO topic on the flow event bus.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun DashboardActivity.observeBindDeviceInfo() {
    FlowEventBus.subscribe(
        "UPDATE_BIND_DEVICE_INFO",
        this@observeBindDeviceInfo.updateBindDeviceInfoCallback
    )
}
