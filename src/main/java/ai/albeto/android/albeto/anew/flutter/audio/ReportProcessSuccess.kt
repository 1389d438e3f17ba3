/*
 * Completes the Flutter call successfully with a default FlutterResultData as JSON, the
 * counterpart of reportProcessFail.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.anew.flutter.bean.FlutterResultData
import ai.albeto.android.albeto.common.util.JsonUtils
import io.flutter.plugin.common.MethodChannel

internal fun reportProcessSuccess(result: MethodChannel.Result) {
    result.success(JsonUtils.toJson(FlutterResultData()))
}
