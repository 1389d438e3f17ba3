/*
 * Forwards the settings value through the same "listener/onFindMyState" method and DeviceValueRsp
 * payload as notifyFindMyState, so Flutter receives identical calls.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

internal suspend fun notifyFindMyStateOnce(settings: CommonSettingsRsp) {
    FlutterDeviceManager.methodChannel?.invokeMethod(
        "listener/onFindMyState",
        JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(settings.value.toInt()))
    )
}
