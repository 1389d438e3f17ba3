/*
 * Renames the pending entity through a makeNew copy, which is stored, recooked into the list and
 * sent to CloudUploadManager.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.manager.sync.CloudUploadManager

suspend fun FileViewModel.rename(newName: String) {
    val pending = pendingEntity
    if (pending == null) {
        pendingEntity = null
        return
    }
    val fileEntity = pending.makeNew()
    fileEntity.fileName = newName
    RecordFilesRepository.INSTANCE.updateFileName(fileEntity, newName)
    cookAudioListAsync()
    CloudUploadManager.updateModifyFile(fileEntity)
    // Clearing it means each pending entity is renamed at most once.
    pendingEntity = null
}
