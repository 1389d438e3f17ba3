/*
 * Removes the first prepared-list entry whose key matches the given file, then republishes the
 * list size on the main thread. syncing stays true meanwhile, so the 3-second upload loop skips
 * its rounds.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除待上传数据
 */
internal suspend fun CloudUploadManager.deleteEntity1(
    fileEntity: RecordFileEntity,
) {
    syncing = true
    if (preparedList.size > 0) {
        val key = fileEntity.key
        synchronized(preparedList) {
            val size = preparedList.size
            for (index in 0 until size) {
                val file = preparedList[index]
                if (file.key == key) {
                    // Breaking right after the removal keeps the loop from reading past the
                    // shortened list, so any later entries with the same key stay queued.
                    preparedList.removeAt(index)
                    break
                }
            }
        }
    }
    try {
        withContext(Dispatchers.Main) {
            uploadCountLiveData.value = preparedList.size
        }
    } finally {
        syncing = false
    }
}
