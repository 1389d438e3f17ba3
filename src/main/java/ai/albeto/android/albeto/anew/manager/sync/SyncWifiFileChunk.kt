/*
 * Handles one received chunk of a Wi‑Fi file transfer. It appends the chunk's payload to the
 * stream of the shared WifiFileWriter and adds the payload size to the manager's byte counter. It
 * posts a DeviceSyncEvent only when the whole-number percentage changes. On the final chunk it
 * closes the writer and passes completion to finishWifiFileSync on the main thread.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.base.util.FlowEventBus
import reply.FileContentReply
import java.io.IOException
import logging.AppLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import l0.WifiFileWriter

internal suspend fun syncWifiFileChunk(
    filePacket: FileContentReply,

    syncingFile: RecordFileEntity,

    lastProgress: Ref.IntRef,

    syncData: SyncData
) {

    // 这个分块每次回调一次
    // 懒加载写入器单例
    if (WifiFileWriter.instance == null) {
        // Repeats the null check inside the class lock before creating the writer.
        synchronized(WifiFileWriter::class.java) {
            if (WifiFileWriter.instance == null) {
                WifiFileWriter.instance = WifiFileWriter()
            }
        }
    }
    val outputStream = WifiFileWriter.instance!!.outputStream
    // If there is no open stream, the payload is dropped. A failed write is only printed. In both
    // cases the byte count and progress below still advance.
    if (outputStream != null) {
        try {
            outputStream.write(filePacket.payload)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    DeviceSyncManager.transferredBytes += filePacket.payload.size
    // Percentage of the file covered up to the end of this chunk, truncated. Example: position 900
    // plus 100 bytes of a 2000-byte file gives 50.
    val progress =
        (((filePacket.position + filePacket.payload.size) * 1.0 / syncingFile.fileSize) * 100).toInt()

    // Comparing with the last reported value means unchanged percentages post no event.
    if (lastProgress.element != progress) {
        lastProgress.element = progress
        // 传输中
        // 每次下载完更新进度
        syncData.progress = progress
        syncData.type = SyncType.SYNCING
        FlowEventBus.post("DeviceSyncEvent", syncData)
    }

    // 所有转输完
    if (filePacket.isFinal) {
        AppLog.d("LastPkg:[${filePacket.position + filePacket.payload.size}] [${filePacket.payload.size}]")
        // Makes sure a writer instance exists so that close() below has an object to act on.
        if (WifiFileWriter.instance == null) {
            synchronized(WifiFileWriter::class.java) {
                if (WifiFileWriter.instance == null) {
                    WifiFileWriter.instance = WifiFileWriter()
                }
            }
        }
        WifiFileWriter.instance!!.close()
        // The finish step is launched, not awaited, so this function returns before it runs.
        GlobalScope.launch(Dispatchers.Main) {
            finishWifiFileSync(syncingFile, syncData)
        }
    }
}
