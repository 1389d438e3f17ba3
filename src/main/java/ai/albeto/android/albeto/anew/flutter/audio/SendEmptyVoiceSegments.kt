/*
 * Answers Flutter with an empty JSON result: -1, the given total duration, 0 and an empty segment
 * list.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.common.util.JsonUtils
import io.flutter.plugin.common.MethodChannel

suspend fun sendEmptyVoiceSegments(result: MethodChannel.Result, totalDurationMs: Int) {
    result.success(
        JsonUtils.toJson(
            FlutterPlayAudioManager.VoiceSegmentsData(
                -1,
                totalDurationMs,
                0,
                mutableListOf()
            )
        )
    )
}
