/*
 * Serializes the record action, serial number and session info to JSON and sends them to Flutter;
 * nothing is sent without a channel.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils

fun onRecordState(action: Int, sn: String, info: Any?) {
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onRecordState",JsonUtils.toJson(FlutterDeviceManager.RecordStateRsp(action = action, sn = sn, sessionInfo = info)))
}
