/*
 * Packs total storage, free storage and duration into a JSON storage response for Flutter's
 * onDeviceStorage listener.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils

fun onStorage(total: Long, free: Long, duration: Long) {
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onDeviceStorage",
        JsonUtils.toJson(FlutterDeviceManager.GetStorageRsp(total = total, free = free, duration = duration)))
}
