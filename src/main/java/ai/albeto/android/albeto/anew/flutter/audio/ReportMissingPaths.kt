/*
 * Fails the Flutter call with code -1 and a missing-path message.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel

internal fun reportMissingPaths(result: MethodChannel.Result) {
    result.error("-1", "inPcmPath or outPcmPath is null", null)
}
