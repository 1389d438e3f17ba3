/*
 * Passes a FOTA result to Flutter by serializing the response object itself to JSON under
 * onDeviceFotaState, but only while a channel exists.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.FotaResult

internal fun deviceFotaResult(p1: FotaResult) {
    if (FlutterDeviceManager.methodChannel != null) {
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onDeviceFotaState", JsonUtils.toJson(p1)
        )
    }
}
