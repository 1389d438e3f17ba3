/*
 * Reports the device's set-Wi-Fi reply to Flutter, passing the raw status code through unchanged.
 * The reply is dropped when no method channel exists.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.SetWifiRsp

internal fun notifySyncInIdleWifiConfigSet(response: SetWifiRsp) {
    val channel = FlutterDeviceManager.methodChannel ?: return
    channel.invokeMethod(
        "listener/onSyncInIdleWifiConfigSet",  // 方法名
        JsonUtils.toJson(FlutterDeviceManager.SetSyncWifi(response.status))
    )
}
