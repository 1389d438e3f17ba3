/*
 * Logs a VPU clock setting response, then forwards its value to Flutter.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp
import logging.AppLog

internal fun logAndSendVpuClkState(rsp: CommonSettingsRsp) {
    AppLog.log("onVPUCLKState:[${rsp.value}]")
    // The log line is written even when the channel is null; only the send is skipped.
    if (FlutterDeviceManager.methodChannel != null) {
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onVPUCLKState",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(rsp.value.toInt()))
        )
    }
}
