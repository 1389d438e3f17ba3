/*
 * Sends a token to the device in chunks, then reports the outcome to Flutter. The info call
 * announces the type and total length and returns the first offset and size, each data call
 * returns the next window, and a CRC32 check over the whole token follows.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.anew.flutter.bean.FlutterResultData
import ai.albeto.android.albeto.common.util.JsonUtils
import ai.albeto.android.albeto.anew.flutter.device.FlutterDeviceManager.calculateCRC32
import ai.albeto.android.albeto.anew.flutter.device.FlutterDeviceManager.fileDataCheckSuspend
import ai.albeto.android.albeto.anew.flutter.device.FlutterDeviceManager.syncAppFileDataSuspend
import ai.albeto.android.albeto.anew.flutter.device.FlutterDeviceManager.syncAppFileInfoSuspend
import app.ble.response.RecFileDelRsp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun syncFindMyFile(type: Int, tokenBytes: ByteArray) {
    // A null reply returns early, so Flutter gets no callback in that case.
    val syncResult: RecFileDelRsp = syncAppFileInfoSuspend(type, tokenBytes.size.toLong()) ?: return
    var offset: Long = syncResult.offset
    var size: Int = syncResult.size
    // Send the token chunk by chunk until the device reports the transfer as finished
    while (!syncResult.isFinished) {
        // Sends tokenBytes from offset up to offset+size; for example, offset 0 and size 20 send
        // bytes 0 to 19.
        val dataResult = syncAppFileDataSuspend(
            syncResult.type, offset, size,
            tokenBytes.copyOfRange(offset.toInt(), (offset + size).toInt())
        ) ?: return
        if (dataResult.isFinished) {
            break
        }
        offset = dataResult.offset
        size = dataResult.size
    }
    // The CRC32 covers the full token, not only the last chunk.
    val checkResult = fileDataCheckSuspend(
        syncResult.type, calculateCRC32(tokenBytes)
    )
    // The result is sent on the main thread. A null check reply or null result is reported as 1;
    // otherwise the device's result code is passed through.
    withContext(Dispatchers.Main) {
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onSendFindMyToken",
            JsonUtils.toJson(FlutterResultData(if (checkResult?.result == null) 1 else checkResult.result.toInt()))
        )
    }
}
