/*
 * Answers a Flutter call with success, sending a default FlutterResultData serialized as JSON.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.anew.flutter.bean.FlutterResultData
import ai.albeto.android.albeto.common.util.JsonUtils
import io.flutter.plugin.common.MethodChannel

fun convertOpus2PcmSuccess(result: MethodChannel.Result) {
    result.success(JsonUtils.toJson(FlutterResultData()))
}
