/*
 * Sends an HTTP token to the device using the same chunked exchange as the app-file transfer: the
 * device picks each offset and size, then verifies the full bytes by CRC32. The check result,
 * which may be null, goes to HttpTokenNotifier on the main thread.
 */
package ai.albeto.android.albeto.anew.flutter.device

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun syncHttpToken(
    type: Int,
    tokenBytes: ByteArray
) {
    FlutterDeviceManager.syncAppFileInfoSuspend(type, tokenBytes.size.toLong())?.apply {
        var offset = this.offset
        var size = this.size
        var needBreak = false
        val hasMore = this.isFinished
        // Send the chunks the device asks for until it reports the transfer finished
        while (!hasMore) {
            // An out-of-range window or a null reply ends the loop. The token is then never
            // verified or reported.
            if (offset < 0 || size < 0 || offset > tokenBytes.size || size > tokenBytes.size - offset) break
            val data = tokenBytes.copyOfRange(offset.toInt(), (offset + size).toInt())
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
        val crc = FlutterDeviceManager.calculateCRC32(tokenBytes)
        val checkResult = FlutterDeviceManager.fileDataCheckSuspend(this.type, crc)
        withContext(Dispatchers.Main) {
            HttpTokenNotifier(checkResult)()
        }
    }
}
