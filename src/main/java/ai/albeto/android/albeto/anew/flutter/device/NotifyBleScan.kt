/*
 * Serializes the scanned device list to JSON and sends it on listener/onBleScan; any Exception
 * from serializing or invoking is logged, not rethrown.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import logging.AppLog

suspend fun notifyBleScan(entityList: List<FlutterDeviceManager.DeviceInfoEntity>) {
    try {
        val methodChannel = FlutterDeviceManager.methodChannel
        methodChannel?.invokeMethod(
            "listener/onBleScan", JsonUtils.toJson(
                entityList
            )
        )
        // Logged even when methodChannel is null, because the safe call just skips the send.
        AppLog.info("methodChannel.invokeMethod 调用完成")
    } catch (e: Exception) {
        AppLog.error(e, "GlobalScope.launch 内部执行异常")
    }
}
