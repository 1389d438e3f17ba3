/*
 * Sets uploadingLiveData back to false, so startUploadDeviceFile2 can run its cloud check again.
 */
package ai.albeto.android.albeto.anew.manager.sync

/**
 * 校验云端上传
 */
private suspend fun CloudUploadManager.checkCloudSync5() {
    uploadingLiveData.value = false
}
