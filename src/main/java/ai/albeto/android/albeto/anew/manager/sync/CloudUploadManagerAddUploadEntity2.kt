/*
 * Publishes the prepared list's current size to uploadCountLiveData.
 */
package ai.albeto.android.albeto.anew.manager.sync

/**
 * 刷新上传数据
 */
private suspend fun CloudUploadManager.addUploadEntity2() {
    val size = preparedList.size
    uploadCountLiveData.value = size
}
