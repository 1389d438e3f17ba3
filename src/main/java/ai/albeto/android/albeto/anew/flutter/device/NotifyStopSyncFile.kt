/*
 * Notifies Flutter through "listener/onStopSyncFile" with a default FlutterResultData as JSON;
 * nothing is sent while methodChannel is null.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.anew.flutter.bean.FlutterResultData
import ai.albeto.android.albeto.common.util.JsonUtils

internal suspend fun notifyStopSyncFile() {
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onStopSyncFile", JsonUtils.toJson(FlutterResultData()))
}
