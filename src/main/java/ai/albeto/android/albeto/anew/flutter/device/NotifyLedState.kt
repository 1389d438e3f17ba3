/*
 * Reports LED on/off state to Flutter from either of two response types, and both overloads send
 * under the same listener name.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.GetLedStatusCompatRsp
import app.ble.response.GetLedStatusRsp
import logging.AppLog

internal fun notifyLedState(rsp: GetLedStatusRsp) {
    AppLog.log("onLedState:[${rsp.isOn}]")
    if (FlutterDeviceManager.methodChannel != null) {
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onLedState",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(if (rsp.isOn) 0 else 1))
        )
    }
}

/**
 * This suspend overload writes no log and relies only on the safe call to skip a null channel,
 * keeping the same 0/1 encoding.
 */
internal suspend fun notifyLedState(ledStatus: GetLedStatusCompatRsp) {
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onLedState",
        JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(if (ledStatus.isOn) 0 else 1)))
}
