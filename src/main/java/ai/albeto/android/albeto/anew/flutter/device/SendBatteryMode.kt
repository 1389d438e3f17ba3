/*
 * Forwards a battery mode setting to Flutter as an integer value; the null check and the safe call
 * both skip the send when no channel is set.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

internal fun sendBatteryMode(rsp: CommonSettingsRsp) {
    if (FlutterDeviceManager.methodChannel != null) {
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onBatteryMode",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(rsp.value.toInt()))
        )
    }
}
