/*
 * Emits the same onVPUGain message as sendVpuGain from a settings response, so both functions feed
 * one Flutter listener with identical payloads.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

internal fun sendVpuGainOther(rsp: CommonSettingsRsp) {
    if (FlutterDeviceManager.methodChannel != null) {
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onVPUGain",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(rsp.value.toInt()))
        )
    }
}
