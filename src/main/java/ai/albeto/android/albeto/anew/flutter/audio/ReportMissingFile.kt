/*
 * Fails a Flutter call with code -1 and a message naming the missing path.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel

/** Missing-file helper */
internal fun reportMissingFile(
    result: MethodChannel.Result,
    inPcmPath: String,
) {
    result.error("-1", "file $inPcmPath not exists", null)
}
