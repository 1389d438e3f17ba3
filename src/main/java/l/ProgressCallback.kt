package l

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.manager.sync.SyncData
import ai.albeto.android.albeto.anew.manager.sync.syncWifiFileChunk
import callback.SyncCallback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import reply.FileContentReply

/** The parts of a Wi-Fi file transfer, each written in the order the pen sends them. */
class ProgressCallback(
    private val syncingFile: RecordFileEntity,
    private val lastProgress: Ref.IntRef,
    private val syncData: SyncData,
) : SyncCallback {
    override fun onResult(result: Any?) {
        val part = result as? FileContentReply ?: return
        runBlocking { syncWifiFileChunk(part, syncingFile, lastProgress, syncData) }
    }
}
