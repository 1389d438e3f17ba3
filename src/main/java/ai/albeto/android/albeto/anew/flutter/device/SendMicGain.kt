/*
 * Forwards the microphone gain value of a settings response to Flutter through onMicGain,
 * converted to Int and wrapped in DeviceValueRsp.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

internal fun sendMicGain(rsp: CommonSettingsRsp) {
    if (FlutterDeviceManager.methodChannel != null) {
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onMicGain",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(rsp.value.toInt()))
        )
    }
}
