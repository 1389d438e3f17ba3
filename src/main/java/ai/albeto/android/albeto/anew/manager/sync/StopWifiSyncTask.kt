/*
 * Stops the Wi‑Fi sync. If a sync is running and the queue is not empty, and the device is
 * recording, it restores recording for the head entry's session and scene. In every case it then
 * empties the list through cleanList. DeviceSyncManager.started is true for the whole sequence and
 * set back to false at the end.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.util.manager.RecorderManager
import logging.AppLog
import device.DeviceFileService

/**
 * 停止wifi同步
 */
suspend fun stopWifiSyncTask() {
    DeviceSyncManager.started = true
    if (DeviceSyncManager.syncing) {
        val queue = DeviceSyncManager.syncQueue
        if (queue.size > 0) {
            // Only the head entry, queue[0], is used for restoring recording.
            val recordFileEntity = queue[0]
            val recorderManager = RecorderManager.getInstance()
            // 如果正在录音
            if (recorderManager.isDeviceRecording()) {
                DeviceFileService.restoreRecording(
                    recordFileEntity.sessionId,
                    recordFileEntity.scene
                )
            }

        }
    }
    DeviceSyncManager.cleanList()
    AppLog.d("添加优先级完成")

    DeviceSyncManager.started = false
}
