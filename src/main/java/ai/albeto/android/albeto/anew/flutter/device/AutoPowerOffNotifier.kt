/*
 * Sends the device's auto power-off setting to Flutter as a JSON value payload through the
 * listener/onAutoPowerOff method.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

/**
 * 自动关机变更通用通知器
 */
class AutoPowerOffNotifier(private val rsp: CommonSettingsRsp) {
    
    suspend operator fun invoke() {
        // Does nothing when no method channel is set; the setting value is converted to Int before
        // wrapping.
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onAutoPowerOff",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(rsp.value.toInt()))
        )
    }
}
