/*
 * Starts a Wi‑Fi transfer of one recording. It deletes any existing file at the recording's opus
 * path, then attaches a new SYNCING SyncData to the entity and asks the Wi‑Fi agent to send the
 * file with a file callback and a progress callback. The progress callback gets the same SyncData
 * object the entity holds, so changes made to it through the callback also appear on the entity.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.util.manager.TntManager
import com.blankj.utilcode.util.FileUtils
import wifi.WifiAgentImpl
import logging.AppLog
import kotlin.jvm.internal.Ref
import l.FileCallback
import l.ProgressCallback

internal suspend fun DeviceSyncManager.startSyncWifiFile(syncingFile: RecordFileEntity) {
    AppLog.d("准备同步 $syncingFile")
    if (FileUtils.isFileExists(syncingFile.opusPath)) {
        FileUtils.delete(syncingFile.opusPath)
    }
    // -1 is below any progress that a non-negative position yields, so the first value compared
    // against it counts as a change.
    val lastProgress = Ref.IntRef().apply { element = -1 }

    val syncData = SyncData(SyncType.SYNCING, syncingFile.key)
    syncingFile.syncData = syncData
    with(TntManager.getInstance().wifiAgent as WifiAgentImpl) {
        fileSync(
            syncingFile.sessionId, syncingFile.scene,
            0, 0,
            false,
            FileCallback(syncingFile),
            ProgressCallback(syncingFile, lastProgress, syncData)
        )
    }
}
