/*
 * Notifies Flutter through "listener/onDeleteWiFiFile" with a default FlutterResultData as JSON;
 * nothing is sent while methodChannel is null.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.anew.flutter.bean.FlutterResultData
import ai.albeto.android.albeto.common.util.JsonUtils

internal suspend fun notifyDeleteWiFiFile() {
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onDeleteWiFiFile", JsonUtils.toJson(FlutterResultData()))
}
