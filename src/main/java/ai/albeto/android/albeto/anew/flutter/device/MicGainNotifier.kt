/*
 * Sends the microphone gain setting to Flutter as a JSON Int value through listener/onMicGain.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

/**
 * 麦克风增益变更通用通知器
 */
class MicGainNotifier(private val rsp: CommonSettingsRsp) {
    
    suspend operator fun invoke() {
        // Does nothing when no method channel is set yet.
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onMicGain",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(rsp.value.toInt()))
        )
    }
}
