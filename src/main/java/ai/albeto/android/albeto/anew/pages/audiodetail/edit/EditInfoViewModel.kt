/*
 * Saves edits to the name, tags and keywords of the record held by AudioDetailViewModel. updateTag
 * stores a popup choice, and save resolves the tag ids and calls saveData. saveData runs on IO and
 * updates the record object, the database and cloud sync in that order, then flags success on the
 * main thread.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.edit

import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import ai.albeto.android.albeto.anew.manager.sync.CloudUploadManager
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.ui.BaseViewModel
import androidx.lifecycle.MutableLiveData
import analytics.Analytics
import logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dispatchers.CoroutineDispatchers

class EditInfoViewModel(dispatchers: CoroutineDispatchers, fileRepository: FileRepository) : BaseViewModel(dispatchers) {

    var saving = MutableLiveData(false)

    /**
     * Set to true once saveData completes; nothing here resets it.
     */
    var saveSucceeded = MutableLiveData(false)

    /** The tag picked in the popup; none picked keeps the record's own. */
    private var pickedTag: TagEntity? = null

    fun updateTag(tag: TagEntity) {
        pickedTag = tag
    }

    /** Saves the name, the picked tag (else the record's tags) and [keywords]. */
    fun save(fileName: String, keywords: ArrayList<String>) {
        // One picked tag replaces all tags: picking id a gives [a]. With none picked, a copy of
        // the record's list, say [x, y], is kept, and with no record the list is empty.
        val tagIds = pickedTag?.let { mutableListOf(it.id) }
            ?: AudioDetailViewModel.curRecordFileEntity.value?.tagIdList?.toMutableList() ?: mutableListOf()
        saveData(fileName, tagIds, keywords)
    }

    fun saveData(fileName: String, tagIds: MutableList<String>, keywords: ArrayList<String>) {
        launchIo{
            // With no current record, nothing is saved and success is never flagged.
            val curFile = AudioDetailViewModel.curRecordFileEntity.value ?: return@launchIo
            Analytics.logEvent("edit_filename_save")
            curFile.fileName = fileName
            curFile.tagIdList = tagIds
            curFile.keywords = keywords
            RecordFilesRepository.INSTANCE.updateFileName(curFile, fileName)
            RecordFilesRepository.INSTANCE.updateTagIdList(curFile, tagIds)//标签
            RecordFilesRepository.INSTANCE.updateKeywords(curFile, keywords)//关键字
            AppLog.w("数据库保存成功,刷新数据")
            CloudUploadManager.updateModifyFile(curFile, fileName, tagIds = tagIds, keywords = keywords)
            // LiveData.value may only be set on the main thread.
            withContext(Dispatchers.Main){
                saveSucceeded.value = true
            }
        }
    }
}
