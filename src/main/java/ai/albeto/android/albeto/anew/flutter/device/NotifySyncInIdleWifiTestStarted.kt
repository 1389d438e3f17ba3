/*
 * Tells Flutter that the device started a Wi-Fi test, forwarding the response value untouched.
 * Without a method channel the notice is skipped.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.TestWifiInfoRsp

internal fun notifySyncInIdleWifiTestStarted(response: TestWifiInfoRsp) {
    val channel = FlutterDeviceManager.methodChannel ?: return
    channel.invokeMethod(
        "listener/onSyncInIdleWifiTestStarted",  // 方法名
        JsonUtils.toJson(FlutterDeviceManager.TestSyncWifi(response.value))
    )
}
