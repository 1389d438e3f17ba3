/*
 * Sends the VPU clock state to Flutter under the same listener name as logAndSendVpuClkState, but
 * without writing a log line first.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

internal fun sendVpuClkState(rsp: CommonSettingsRsp) {
    if (FlutterDeviceManager.methodChannel != null) {
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onVPUCLKState",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(rsp.value.toInt()))
        )
    }
}
