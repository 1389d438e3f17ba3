/*
 * Checks a received WiFi recording by counting its non-zero bytes in fixed blocks and comparing
 * that count with the expected size. On a match the queue head is dropped and the file is saved;
 * otherwise the failure handler runs.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.pendingKeys
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncQueue
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.wifiFileCount
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.io.RandomAccessFile
import logging.AppLog

internal suspend fun verifyWifiFile(syncingFile: RecordFileEntity, syncData: SyncData) {
    val pathOpus = syncingFile.opusPath
    var totalRead = 0L
    try {
        FileUtils.createOrExistsDir(File(pathOpus).parent)
        val file = RandomAccessFile(pathOpus, "r")
        val totalBytes = file.length()
        val duration = 80L
        var offset = 0L
        try {
            // Count the bytes of every block of the file that is not all zeros
            while (offset < totalBytes) {
                // Blocks are 80 bytes, with a shorter last one: a 200-byte file reads 80, 80 and
                // 40, and if the middle block is all zeros, totalRead ends at 120.
                val size = minOf(totalBytes - offset, duration).toInt()
                val buffer = ByteArray(size)
                file.let {
                    it.seek(offset)
                    it.read(buffer)
                }
                if (!buffer.contentEquals(ByteArray(size))) {
                    totalRead += size
                }
                offset += size
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            file.close()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // If the file cannot be opened, totalRead stays 0, so only an expected size of 0 passes.
    val result = totalRead == syncingFile.fileSize
    AppLog.info("校验 result:[$result]")
    if (result) {
        // The size check guards against an already empty queue.
        if (syncQueue.size > 0) {
            pendingKeys.remove(syncQueue[0].key)
            syncQueue.removeAt(0)
        }
        wifiFileCount += 1
        DeviceSyncManager.saveRecorderFile(syncingFile, true)
    } else {
        DeviceSyncManager.onSyncFail(syncingFile, syncData)
    }
}
