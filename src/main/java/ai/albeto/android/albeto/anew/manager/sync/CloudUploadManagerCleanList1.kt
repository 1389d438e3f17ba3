/*
 * Empties the prepared list, then publishes its new size, zero, to uploadCountLiveData.
 */
package ai.albeto.android.albeto.anew.manager.sync

/**
 * 清空列表
 */
private suspend fun CloudUploadManager.cleanList1() {
    preparedList.clear()
    val size = preparedList.size
    uploadCountLiveData.value = size
}
