/*
 * Sends the same listener/onAutoPowerOff event and Int value payload as AutoPowerOffNotifier,
 * built from a settings response.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

/**
 * 自动关机变更通用通知器
 */
class AutoPowerOffNotifierAlt(private val rsp: CommonSettingsRsp) {
    
    suspend operator fun invoke() {
        // Does nothing when methodChannel is null, because of the safe call.
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onAutoPowerOff",
            JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(rsp.value.toInt()))
        )
    }
}
