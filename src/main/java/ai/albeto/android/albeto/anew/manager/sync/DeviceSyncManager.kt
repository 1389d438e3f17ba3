package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import com.blankj.utilcode.util.g_2
import logging.AppLog
import q1.ContinuationCallback
import device.DeviceFileService
import q1.TntFileType
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

object DeviceSyncManager {


    // 删除正在同步或者排队同步的文件
    suspend fun deleteSyncEntity(fileEntity: RecordFileEntity) {
        started = true
        // 如果这个文件正在同步，先停止毁掉监听，然后再进行删除操作
        if(syncQueue.size>0){
            // Only the head of the queue is being transferred. The device is stopped before the
            // file is deleted, and each step is limited to two seconds.
            if(fileEntity.key == syncQueue[0].key &&syncing){
                //停止同步
                if(RecorderManager.canStopSync(RecorderManager.currentDevice())){
                    withTimeout(2000){
                        awaitRecorderStop()
                    }
                }
                //删除文件
                if(RecorderManager.canDeleteFile(RecorderManager.currentDevice())){
                    withTimeout(2000){
                        DeviceFileService.deleteFile(fileEntity.sessionId, fileEntity.scene)
                    }
                }
            }
            // 从队列中移除实体
            synchronized(syncQueue) {
                for (i in 0..<syncQueue.size) {
                    if (syncQueue[i].key == fileEntity.key) {
                        // The key is cleared with the queue entry so the file can be queued again.
                        pendingKeys.remove(fileEntity.key)
                        syncQueue.removeAt(i)
                        break
                    }
                }
            }
            // 发送一条同步进度为空闲的状态
            FlowEventBus.post(
                "DeviceSyncEvent",
                SyncData(SyncType.IDLE, key = fileEntity.key)
            )
        }
        withContext(Dispatchers.Main) {
            if (syncQueue.isNotEmpty()) {
                synchronized(activeFiles) {
                    for (i in 0..<activeFiles.size) {
                        if (activeFiles[i].key == fileEntity.key) {
                            activeFiles.removeAt(i)
                            break
                        }
                    }
                }
            }else{
                // The queue is empty now, so all session counters and flags go back to their start
                // values.
                activeFiles.clear()
                syncCompleted = false
                syncRunning = false
                bluetoothFileCount = 0
                wifiFileCount = 0
            }

            syncCountLiveData.value = syncQueue.size
        }
        started = false
    }

    // 保存文件
    suspend fun saveRecorderFile(
        file: RecordFileEntity,
        isWifi: Boolean
    ) {
        withContext(Dispatchers.IO) {
            // 检查文件是否存在
            if (!g_2.m(file.opusPath)) {
                AppLog.d("未知错误，文件不存在，保存该实例不成功")
                return@withContext
            }
            // 设置 isExist 为 true
            file.existing = true
            RecordFilesRepository.INSTANCE.updateIsExist(file,true)
            // withTimeout throws after two seconds, so a slow device delete skips the refresh
            // event below; the local file stays marked as existing.
            withTimeout(2000) { // 设置2秒超时
                // 在外部调用删除文件的语句
                if (isWifi) {
                    DeviceFileService.deleteWifiFile(file.sessionId, file.scene)
                } else {
                    // This turns the BLE delete callback into a suspend call. The
                    // DONT_DELETE_DEVICE_FILE preference resumes at once and skips the delete.
                    suspendCancellableCoroutine { continuation ->
                        if (PreferencesUtil.getInstance().getBoolean("DONT_DELETE_DEVICE_FILE")) {
                            AppLog.d("不删除文件")
                            continuation.resume(true)
                            return@suspendCancellableCoroutine
                        }
                        TntManager.getInstance()
                            .bleAgent
                            .deleteFile(file.sessionId, TntFileType, ContinuationCallback(continuation))
                    }
                }
            }
            withContext(Dispatchers.Main) {
                FlowEventBus.post("RefreshRecorderFiles", "")
            }
        }
    }
}
