/*
 * Replies error -2 to a failed byte-array Opus conversion request.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel

internal suspend fun convertOpus2PcmFromBytesFailed(result: MethodChannel.Result) {
    result.error("-2", "convertPcm Fail", null)
}
