/*
 * Moves a file to the head of DeviceSyncManager.syncQueue so it syncs next. If a sync is running,
 * the device sync is stopped and prepared for this file's session when RecorderManager allows. The
 * displaced head is then reported as START with zero speed. The file is reinserted at index 0 and
 * announced as SYNCING, with started held true throughout.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.util.manager.RecorderManager
import device.DeviceFileService
import kotlin.jvm.internal.Ref
import logging.AppLog

/**
 * 任务优先级，用于调整同步顺序
 *
 */
private suspend fun setPriority(fileEntity: RecordFileEntity, index: Ref.IntRef) {
    DeviceSyncManager.started = true
    DeviceSyncManager.transferredBytes = 0.0
    DeviceSyncManager.validBytes = 0
    if (DeviceSyncManager.syncing) {
        if (RecorderManager.canStopSync(RecorderManager.currentDevice())) {
            DeviceFileService.stopSync()
        }
        if (RecorderManager.canPrepareSync(RecorderManager.currentDevice())) {
            DeviceFileService.prepareSync(fileEntity.sessionId, fileEntity.scene)
        }
        // This is read before reordering, so queue[0] is still the file being interrupted.
        val currentFile = DeviceSyncManager.syncQueue[0]
        currentFile.syncData.speed = 0.0
        currentFile.syncData.type = SyncType.START
        FlowEventBus.post("DeviceSyncEvent", currentFile.syncData)
        DeviceSyncManager.syncing = false
    }
    DeviceSyncManager.syncQueue.removeAt(index.element)
    DeviceSyncManager.syncQueue.add(0, fileEntity)
    fileEntity.syncData = SyncData(
        SyncType.SYNCING, fileEntity.key
    )
    FlowEventBus.post("DeviceSyncEvent", fileEntity.syncData)
    AppLog.d("添加优先级完成")
    DeviceSyncManager.started = false
}
