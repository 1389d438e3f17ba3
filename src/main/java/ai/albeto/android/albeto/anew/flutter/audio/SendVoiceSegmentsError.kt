/*
 * Reports a failure to Flutter as error code -7 with the exception message.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel

/**
 * 处理异常，错误
 */
suspend fun sendVoiceSegmentsError(result: MethodChannel.Result, e: Exception) {
    result.error("-7", "处理失败: ${e.message}", null)
}
