/*
 * Tells Flutter that the sync-in-idle-state setting was set, sent as a JSON boolean through
 * listener/onSyncInIdleStateSet.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

/**
 * 空闲状态同步设置变更通知器
 */
class SyncIdleSetNotifier(private val rsp: CommonSettingsRsp) {
    
    suspend operator fun invoke() {
        // Value 1 becomes true; every other value becomes false.
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onSyncInIdleStateSet",
            JsonUtils.toJson(FlutterDeviceManager.DeviceCommonSettings((rsp.value.toInt() == 1)))
        )
    }
}
