/*
 * Replies error -1 when the byte-array conversion call lacks its bytes.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel

internal suspend fun convertOpus2PcmFromBytesMissing(result: MethodChannel.Result) {
    result.error("-1", "bytes not exists", null)
}
