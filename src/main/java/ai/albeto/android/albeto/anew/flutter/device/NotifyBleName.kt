/*
 * Wraps the device name in BleNameResult, serializes it to JSON and sends it on
 * listener/onDeviceName.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils

suspend fun notifyBleName(bleName: String) {
    FlutterDeviceManager.methodChannel?.invokeMethod(
        "listener/onDeviceName",
        JsonUtils.toJson(
            FlutterDeviceManager.BleNameResult(bleName)
        )
    )
}
