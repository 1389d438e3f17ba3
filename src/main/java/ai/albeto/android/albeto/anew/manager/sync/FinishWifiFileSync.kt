/*
 * Completes a WiFi file transfer: it verifies the file on the IO dispatcher, then publishes
 * progress, marks the transfer done and, when the queue is empty, reports the batch as finished.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncCountLiveData
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncQueue
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncing
import ai.albeto.android.albeto.base.util.FlowEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog

internal suspend fun finishWifiFileSync(syncingFile: RecordFileEntity, syncData: SyncData) {
    withContext(Dispatchers.IO) {
        verifyWifiFile(syncingFile, syncData)
    }
    // This is read after verification, which may already have removed the head of the queue.
    syncCountLiveData.value = syncQueue.size
    syncData.type = SyncType.FINISH
    FlowEventBus.post("DeviceSyncEvent", syncData)
    // Clearing this flag lets the polling loop start the next queued file.
    syncing = false
    if (syncQueue.size <= 0) {
        DeviceSyncManager.reportFinishStats()
        FlowEventBus.post("SyncFinished", "")
    }
    AppLog.info("收尾结束，还剩:[${syncQueue.size}]")
}
