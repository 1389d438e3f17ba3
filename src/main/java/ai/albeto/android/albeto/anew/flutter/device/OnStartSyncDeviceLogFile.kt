/*
 * Sends the result map to Flutter as a JSON string; nothing is sent when methodChannel is null.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils

fun onStartSyncDeviceLogFile(resultMap : Map<String, Any?>) {
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onStartSyncDeviceLogFile", JsonUtils.toJson(resultMap))
}
