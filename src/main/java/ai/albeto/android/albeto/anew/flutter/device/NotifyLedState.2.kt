package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.GetLedStatusCompatRsp

/**
 * On is sent as 0 and off as 1.
 */
internal suspend fun notifyLedState(ledStatus: GetLedStatusCompatRsp) {
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onLedState",
        JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(if (ledStatus.isOn) 0 else 1)))
}
