/*
 * Forwards a device connection stage and its detail to Flutter as a JSON message on the shared
 * method channel, and sends nothing while that channel is null.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils

internal fun bleConnectStage(sn: String?, stage: String, detail: String) {
    if (FlutterDeviceManager.methodChannel != null) {
        // A null sn becomes an empty string in the payload.
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onDeviceConnectStage",
            JsonUtils.toJson(
                FlutterDeviceManager.DeviceConnectStageResult(
                    sn ?: "", stage, detail
                )
            )
        )
    }
}
