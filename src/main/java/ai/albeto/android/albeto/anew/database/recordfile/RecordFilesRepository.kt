/*
 * Singleton over RecordFileDao. It reads the current owner from preferences on every call, limits
 * reads and the bulk wipe to that owner, and stamps the owner on records it inserts. The DAO calls
 * are blocking, so each method runs on its caller's thread. Lookups by key, deletes and the
 * single-column updates go by key only, whatever the owner.
 */
package ai.albeto.android.albeto.anew.database.recordfile

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.AppDatabase
import ai.albeto.android.albeto.common.util.PreferencesUtil

/**
 * The records of the signed-in user (settings key `username_key`). Each `updateX` sets the field
 * on the entity it is given and writes that one column of its row.
 */
class RecordFilesRepository private constructor() {
    /**
     * The DAO is fetched from AppDatabase.instance on each access, and the first access builds the
     * database.
     */
    private val dao get() = AppDatabase.instance.recordFileDao()

    /**
     * The owner is read on each call, so after a user switch the next call already uses the new
     * owner.
     */
    private fun owner() = PreferencesUtil.getInstance().getString("username_key")

    fun getFileByKey(key: String): List<RecordFileEntity> = dao.getByKey(key)

    /**
     * True only when the row with that key belongs to the current owner; a row under that key
     * owned by another user gives false.
     */
    fun hasSameAllRecordFilesByUser(key: String): Boolean = dao.getByKey(key).any { it.owner == owner() }

    /** Inserts or replaces each record (by key) as the user's; [isNew] marks them new to the user. */
    fun insertRecordFiles(files: Array<RecordFileEntity>, isNew: Boolean = false) {
        // The owner is read once, so every record in one call gets the same owner.
        val owner = owner()
        // The caller's entities are changed in place. With isNew false, each existing isNew flag
        // is left as it is rather than cleared.
        files.forEach {
            it.owner = owner
            if (isNew) it.isNew = true
        }
        // A row already under one of these keys is replaced whole, including its owner.
        dao.insert(files.toList())
    }

    fun deleteRecordFiles(files: List<RecordFileEntity>) = dao.delete(files)

    fun deleteRecordFiles(files: Array<RecordFileEntity>) = dao.delete(files.toList())

    /**
     * Only the current owner's rows are removed.
     */
    fun deleteUserAllRecordFiles() = dao.deleteAll(owner())

    fun loadAllRecordFilesByUser(): List<RecordFileEntity> = dao.loadAll(owner())

    /**
     * Rows in state GONE appear in neither this list nor the trash list; they show up only in
     * loadAllRecordFilesByUser.
     */
    fun loadNormalRecordFilesByUser(): List<RecordFileEntity> = dao.loadByDeleteState(owner(), DeleteState.NONE.value)

    fun loadTrashRecordFilesByUser(): List<RecordFileEntity> = dao.loadByDeleteState(owner(), DeleteState.IN_TRASH.value)

    fun loadAllCloudRecordFilesByUser(): List<RecordFileEntity> = dao.loadCloud(owner())

    /** Records whose name, summary, transcription, keywords or tag ids hold [text]. */
    fun searchAllRecordFilesByContent(text: String): List<RecordFileEntity> = dao.search(owner(), text)

    /**
     * The enum is stored as its Int; for example CLOUD_FINISH is written as 7.
     */
    fun updateTransState(entity: RecordFileEntity, state: TranscriptionState) = updateTransStateValue(entity, state.value)

    /**
     * The Int is written as given, with no check that it matches a TranscriptionState value.
     */
    fun updateTransStateValue(entity: RecordFileEntity, value: Int) {
        entity.transcriptionState = value
        dao.updateTransState(entity.key, value)
    }

    fun updateTransContent(entity: RecordFileEntity, value: List<TranscriptionData>) {
        entity.transcription = value
        dao.updateTransContent(entity.key, value)
    }

    fun updateTransErrorTip(entity: RecordFileEntity, value: String) {
        entity.transcriptionErrorTip = value
        dao.updateTransErrorTip(entity.key, value)
    }

    fun updateSummary(entity: RecordFileEntity, value: String) {
        entity.summary = value
        dao.updateSummary(entity.key, value)
    }

    fun updateSummaryErrorTip(entity: RecordFileEntity, value: String) {
        entity.summaryErrorTip = value
        dao.updateSummaryErrorTip(entity.key, value)
    }

    fun updateFileName(entity: RecordFileEntity, value: String) {
        entity.fileName = value
        dao.updateFileName(entity.key, value)
    }

    fun updateFullName(entity: RecordFileEntity, value: String) {
        entity.fullName = value
        dao.updateFullName(entity.key, value)
    }

    fun updateFileMD5(entity: RecordFileEntity, value: String) {
        entity.fileMD5 = value
        dao.updateFileMD5(entity.key, value)
    }

    fun updateKeywords(entity: RecordFileEntity, value: List<String>) {
        entity.keywords = value
        dao.updateKeywords(entity.key, value)
    }

    fun updateTagIdList(entity: RecordFileEntity, value: List<String>) {
        entity.tagIdList = value
        dao.updateTagIdList(entity.key, value)
    }

    /**
     * Any Int is stored; DeleteState gives 0 for listed, 1 for trash and 2 for gone.
     */
    fun updateDeleteState(entity: RecordFileEntity, value: Int) {
        entity.deleteState = value
        dao.updateDeleteState(entity.key, value)
    }

    fun updateVersion(entity: RecordFileEntity, value: Long) {
        entity.version = value
        dao.updateVersion(entity.key, value)
    }

    fun updateHasEdit(entity: RecordFileEntity, value: Boolean) {
        entity.hasEdit = value
        dao.updateHasEdit(entity.key, value)
    }

    fun updateCloudId(entity: RecordFileEntity, value: String) {
        entity.cloudId = value
        dao.updateCloudId(entity.key, value)
    }

    fun updateIsExist(entity: RecordFileEntity, value: Boolean) {
        entity.isExisting = value
        dao.updateIsExist(entity.key, value)
    }

    fun updateIsNew(entity: RecordFileEntity, value: Boolean) {
        entity.isNew = value
        dao.updateIsNew(entity.key, value)
    }

    fun updateFilePath(entity: RecordFileEntity, value: String) {
        entity.filePath = value
        dao.updateFilePath(entity.key, value)
    }

    fun updateLastEditTime(entity: RecordFileEntity, value: Long) {
        entity.lastEditTime = value
        dao.updateLastEditTime(entity.key, value)
    }

    fun updateHasTransFile(entity: RecordFileEntity, value: Boolean) {
        entity.hasTransFile = value
        dao.updateHasTransFile(entity.key, value)
    }

    companion object {
        @JvmField
        val INSTANCE = RecordFilesRepository()
    }
}
