/*
 * Reports to Flutter, with code -2, that closing the opus file failed.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel

fun convertOpus2PcmCloseFailed(result: MethodChannel.Result) {
    result.error("-2", "opusFile.close() Fail", null)
}
