/*
 * Relays the Wi-Fi network list reported by the device to Flutter as JSON. The list is forwarded
 * as received, without filtering.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.SyncInIdleWifiListRsp

internal fun notifySyncInIdleWifiList(response: SyncInIdleWifiListRsp) {
    val channel = FlutterDeviceManager.methodChannel ?: return
    channel.invokeMethod(
        "listener/onSyncInIdleWifiListReceived",  // 方法名
        JsonUtils.toJson(FlutterDeviceManager.DeviceWifiList(response.list))
    )
}
