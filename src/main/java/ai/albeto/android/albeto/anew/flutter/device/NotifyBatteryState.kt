/*
 * Forwards charging state and battery level to Flutter as JSON BatteryState on
 * listener/onBatteryState; nothing happens while methodChannel is null.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils

suspend fun notifyBatteryState(isCharging: Boolean, batteryLevel: Int) {
    FlutterDeviceManager.methodChannel?.invokeMethod(
        "listener/onBatteryState",
        JsonUtils.toJson(
            FlutterDeviceManager.BatteryState(isCharging, batteryLevel)
        )
    )
}
