/*
 * Sends the same onBatteryMode message as sendBatteryMode, built identically from the response
 * value, so the payload carries nothing showing which function sent it.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

internal fun sendBatteryModeOther(rsp: CommonSettingsRsp) {
    if (FlutterDeviceManager.methodChannel != null) {
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onBatteryMode",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(rsp.value.toInt()))
        )
    }
}
