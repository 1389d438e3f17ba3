/*
 * Passes the device's stored Wi-Fi settings to Flutter as JSON, carrying the ssid, password and
 * encryption exactly as received. Nothing is sent while no method channel is set.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.GetWifiInfoRsp

internal fun notifySyncInIdleWifiConfig(response: GetWifiInfoRsp) {
    val channel = FlutterDeviceManager.methodChannel ?: return
    channel.invokeMethod(
        "listener/onSyncInIdleWifiConfigReceived",  // 方法名
        JsonUtils.toJson(
            FlutterDeviceManager.WifiInfo(
                response.ssid,
                response.password,
                response.encryption
            )
        )
    )
}
