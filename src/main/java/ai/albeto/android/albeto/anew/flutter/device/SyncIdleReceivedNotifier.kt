/*
 * Tells Flutter that the device reported its sync-in-idle-state setting, sent as a JSON boolean
 * through listener/onSyncInIdleStateReceived.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

/**
 * 空闲状态同步设置接收通知器
 */
class SyncIdleReceivedNotifier(private val rsp: CommonSettingsRsp) {
    
    suspend operator fun invoke() {
        // Only a value of exactly 1 maps to true; 0, 2 or any other value sends false.
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onSyncInIdleStateReceived",
            JsonUtils.toJson(FlutterDeviceManager.DeviceCommonSettings((rsp.value.toInt() == 1)))
        )
    }
}
