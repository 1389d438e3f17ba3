package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.util.manager.RecorderManager
import kotlinx.coroutines.delay

/**
 * 校验云端上传
 */
private suspend fun CloudUploadManager.startUploadDeviceFile2() {
    // The skip branches continue without delay and re-check at once; only a call to checkCloudSync
    // is followed by the 30-second wait.
    while (true) {
        if (syncing) {
            continue
        }
        if (!isCloudSyncEnabled) {
            continue
        }
        val recordFileEntity = RecorderManager.currentRecordFile()
        if (RecorderManager.isRecording(recordFileEntity, null)) {
            continue
        }
        if (uploadingLiveData.value == true) {
            // 正在上传
            continue
        }
        checkCloudSync()

        delay(30000)
    }
}
