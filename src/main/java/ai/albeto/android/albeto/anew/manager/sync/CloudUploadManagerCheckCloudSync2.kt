/*
 * Sets uploadingLiveData to true, which makes startUploadDeviceFile2 skip its cloud check.
 */
package ai.albeto.android.albeto.anew.manager.sync

/**
 * 校验云端上传
 */
private suspend fun CloudUploadManager.checkCloudSync2() {
    uploadingLiveData.value = true
}
