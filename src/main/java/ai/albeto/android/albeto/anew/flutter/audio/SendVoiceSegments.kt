/*
 * Sends Flutter a successful JSON result built from the given durations and segments, with 0 as
 * the first value where the empty variant passes -1.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.common.util.JsonUtils
import io.flutter.plugin.common.MethodChannel

suspend fun sendVoiceSegments(
    result: MethodChannel.Result,
    totalDurationMs: Int,
    speechDurationMs: Int,
    segments: List<FlutterPlayAudioManager.VoiceSegment>
) {
    result.success(
        JsonUtils.toJson(
            FlutterPlayAudioManager.VoiceSegmentsData(
                0,
                totalDurationMs,
                speechDurationMs,
                segments
            )
        )
    )
}
