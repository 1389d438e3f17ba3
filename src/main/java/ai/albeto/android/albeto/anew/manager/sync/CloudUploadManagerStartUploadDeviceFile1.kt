/*
 * Polls every 3 seconds. Each round posts every queued file's sync state on the "DeviceSyncEvent"
 * channel of FlowEventBus, and starts uploading the head of preparedList once all gates pass. The
 * gates run in order: syncing, the j_2.c() check, isCloudSyncEnabled, an active recording, then
 * the uploading flag. Failing the j_2.c(), cloud-sync or recording gate clears uploading, so a
 * later round can start a new upload.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.util.manager.RecorderManager
import com.blankj.utilcode.util.j_2
import logging.AppLog
import kotlinx.coroutines.delay

/**
 * 开始上传创建设备的文件
 */
private suspend fun CloudUploadManager.startUploadDeviceFile1() {
    while (true) {
        delay(3000)

        if (syncing) {
            continue
        }

        // When this returns false, every queued file is reset to IDLE with zero progress.
        if (!j_2.c()) {
            preparedList.forEach {
                // 触发 UI 刷新
                it.syncData = SyncData(
                    SyncType.IDLE,
                    it.key, 0.0, 0
                )
                FlowEventBus.post(
                    "DeviceSyncEvent",
                    it.syncData,
                )
            }
            uploading = false
            continue
        }

        preparedList.forEach {
            // 触发 UI 刷新
            it.syncData = SyncData(
                SyncType.START,
                it.key, 0.0, 0
            )
            FlowEventBus.post(
                "DeviceSyncEvent",
                it.syncData,
            )
        }

        if (!isCloudSyncEnabled) {
            uploading = false
            continue
        }
        val recordFileEntity = RecorderManager.currentRecordFile()
        if (RecorderManager.isRecording(recordFileEntity, null)) {
            uploading = false
            continue
        }
        if (uploading) {
            //上传中，忽略
            continue
        }
        if (preparedList.size > 0) {
            AppLog.d("存在待上传文件")
            // Set before the call so that later rounds stop at the uploading check while it stays
            // true.
            uploading = true
            val fileEntity = preparedList[0]
            startUploadFile(fileEntity)
        }
    }
}
