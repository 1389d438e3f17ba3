/*
 * Reports null opus or PCM paths, or a missing opus file, to Flutter with code -1.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel

fun convertOpus2PcmInvalidPaths(result: MethodChannel.Result) {
    result.error("-1", "opusPath or outPcmPath is null or opusPath not exists", null)
}
