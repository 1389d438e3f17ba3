/*
 * Streams a byte array to the device in windows the device chooses. Afterwards it asks the device
 * to verify the whole payload by CRC32 and reports the result, tagged with type, to Flutter on the
 * main thread.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.anew.flutter.bean.FlutterResultData
import ai.albeto.android.albeto.common.util.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun syncAppFile(
    type: Int,
    fileDataBytes: ByteArray
) {
    FlutterDeviceManager.syncAppFileInfoSuspend(type, fileDataBytes.size.toLong())?.apply {
        var offset = this.offset
        var size = this.size
        var needBreak = false
        // Despite its name, true means the device has already finished, so the loop is skipped and
        // verification starts at once.
        val hasMore = this.isFinished
        // Send the chunks the device asks for until it reports the transfer finished
        while (!hasMore) {
            // A window outside the array ends the loop early, and no verification follows. For
            // example, with 100 bytes, offset 96 and size 8, the check 8 > 4 stops the loop here.
            if (offset < 0 || size < 0 || offset > fileDataBytes.size || size > fileDataBytes.size - offset) break
            val data = fileDataBytes.copyOfRange(offset.toInt(), (offset + size).toInt())
            val next = FlutterDeviceManager.syncAppFileDataSuspend(this.type, offset, size, data)
            if (next == null) break
            if (next.isFinished) {
                needBreak = true
                break
            } else {
                offset = next.offset
                size = next.size
            }
        }
        if (!hasMore && !needBreak) return
        val crc = FlutterDeviceManager.calculateCRC32(fileDataBytes)
        val checkResult = FlutterDeviceManager.fileDataCheckSuspend(this.type, crc)
        withContext(Dispatchers.Main) {
            // A missing check result is reported as status 1.
            FlutterDeviceManager.methodChannel?.invokeMethod(
                "listener/sendSyncFileInd",
                JsonUtils.toJson(
                    FlutterResultData(
                        status = checkResult?.result ?: 1,
                        data = type
                    )
                )
            )

        }
    }
}
