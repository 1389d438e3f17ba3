/*
 * Logs the result object, then replies success with an empty string.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel
import logging.AppLog

internal suspend fun exportWavFinished(result: MethodChannel.Result) {
    AppLog.info("导出结束:[$result]")
    result.success("")
}
