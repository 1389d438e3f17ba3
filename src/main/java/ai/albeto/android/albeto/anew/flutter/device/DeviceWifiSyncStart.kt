/*
 * Tells Flutter that idle sync is about to start by wrapping the given time in a
 * DeviceEnterWifiSync payload; nothing is sent without a channel.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils

internal fun deviceWifiSyncStart(time: Int) {
    if (FlutterDeviceManager.methodChannel != null) {
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onSyncIdleWillStart",
            JsonUtils.toJson(FlutterDeviceManager.DeviceEnterWifiSync(time))
        )
    }
}
