/*
 * Forwards the settings value to Flutter on "listener/onFindMyState", narrowed with toInt and
 * wrapped in DeviceValueRsp; skipped while methodChannel is null.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.CommonSettingsRsp

internal suspend fun notifyFindMyState(settings: CommonSettingsRsp) {
    FlutterDeviceManager.methodChannel?.invokeMethod(
        "listener/onFindMyState",
        JsonUtils.toJson(FlutterDeviceManager.DeviceValueRsp(settings.value.toInt()))
    )
}
