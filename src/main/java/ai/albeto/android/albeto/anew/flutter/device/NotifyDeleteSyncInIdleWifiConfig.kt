/*
 * Forwards a device's delete-Wi-Fi reply to Flutter, reducing it to a success flag that is true
 * only for status 0.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.DeleteWifiRsp

internal fun notifyDeleteSyncInIdleWifiConfig(response: DeleteWifiRsp) {
    val channel = FlutterDeviceManager.methodChannel ?: return
    channel.invokeMethod(
        "listener/onDeleteSyncInIdleWifiConfig",  // 方法名
        JsonUtils.toJson(FlutterDeviceManager.DeleteSyncWifi(response.status == 0))
    )
}
