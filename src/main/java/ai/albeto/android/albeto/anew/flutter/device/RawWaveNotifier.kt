/*
 * Sends the raw waveform setting to Flutter as a JSON Int value through listener/onRawWaveEnabled.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

/**
 * 原始波形开关变更通用通知器
 */
class RawWaveNotifier(private val rsp: CommonSettingsRsp) {
    
    suspend operator fun invoke() {
        // The value is passed as a number, not converted to a boolean here.
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onRawWaveEnabled",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(rsp.value.toInt()))
        )
    }
}
