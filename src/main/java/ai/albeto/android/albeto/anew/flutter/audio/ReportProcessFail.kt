/*
 * Fails the Flutter call with code -2, which is distinct from the path errors' -1.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel

internal fun reportProcessFail(result: MethodChannel.Result) {
    result.error("-2", "processPcmFile Fail", null)
}
