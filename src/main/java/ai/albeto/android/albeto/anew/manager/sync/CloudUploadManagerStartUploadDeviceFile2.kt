package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.util.manager.RecorderManager
import kotlinx.coroutines.delay

/**
 * 校验云端上传
 */
private suspend fun CloudUploadManager.startUploadDeviceFile2() {
    // The skip branches and a call to checkCloudSync are each followed by the 30-second wait.
    while (true) {
        if (syncing) {
            delay(30000)
            continue
        }
        if (!isCloudSyncEnabled) {
            delay(30000)
            continue
        }
        val recordFileEntity = RecorderManager.currentRecordFile()
        if (RecorderManager.isRecording(recordFileEntity, null)) {
            delay(30000)
            continue
        }
        if (uploadingLiveData.value == true) {
            // 正在上传
            delay(30000)
            continue
        }
        checkCloudSync()

        delay(30000)
    }
}
