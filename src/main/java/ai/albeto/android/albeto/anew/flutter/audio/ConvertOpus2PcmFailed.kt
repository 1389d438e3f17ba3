/*
 * Reports a failed PCM conversion to Flutter with error code -2.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel

fun convertOpus2PcmFailed(result: MethodChannel.Result) {
    result.error("-2", "convertPcm Fail", null)
}
