/*
 * Room DAO of the record_files table. Every SELECT except getByKey, and the bulk delete, are
 * limited to one owner. The updates match only on the primary key and ignore owner, and each sets
 * a single column; when no row has the key, nothing changes. Lists are ordered by sessionId
 * descending.
 */
package ai.albeto.android.albeto.anew.database.recordfile

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The table `record_files`; lists come newest session first. */
@Dao
interface RecordFileDao {
    /**
     * key is the primary key, so the list holds at most one row and is empty when there is none;
     * it is not limited by owner.
     */
    @Query("SELECT * FROM record_files WHERE `key` = :key")
    fun getByKey(key: String): List<RecordFileEntity>

    @Query("SELECT * FROM record_files WHERE owner = :owner ORDER BY sessionId DESC")
    fun loadAll(owner: String): List<RecordFileEntity>

    /**
     * deleteState is compared as a stored Int, so callers pass DeleteState.value, for example 1
     * for IN_TRASH.
     */
    @Query("SELECT * FROM record_files WHERE owner = :owner AND deleteState = :deleteState ORDER BY sessionId DESC")
    fun loadByDeleteState(owner: String, deleteState: Int): List<RecordFileEntity>

    /**
     * Only rows with a non-empty cloudId are returned.
     */
    @Query("SELECT * FROM record_files WHERE owner = :owner AND cloudId != '' ORDER BY sessionId DESC")
    fun loadCloud(owner: String): List<RecordFileEntity>

    /**
     * keywords, tagIdList and transcription are matched against their stored JSON text, so a hit
     * can fall anywhere in that text. SQLite's LIKE ignores case for ASCII letters by default.
     */
    @Query("SELECT * FROM record_files WHERE owner = :owner AND (fileName LIKE '%' || :text || '%' OR summary LIKE '%' || :text || '%' OR transcription LIKE '%' || :text || '%' OR keywords LIKE '%' || :text || '%' OR tagIdList LIKE '%' || :text || '%') ORDER BY sessionId DESC")
    fun search(owner: String, text: String): List<RecordFileEntity>

    /**
     * REPLACE removes any row with the same key and inserts the given entity, so every stored
     * column, owner included, comes from the entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(files: List<RecordFileEntity>)

    /**
     * Rows are matched by primary key; an entity whose key has no row is skipped.
     */
    @Delete
    fun delete(files: List<RecordFileEntity>)

    @Query("DELETE FROM record_files WHERE owner = :owner")
    fun deleteAll(owner: String)

    @Query("UPDATE record_files SET transcriptionState = :value WHERE `key` = :key")
    fun updateTransState(key: String, value: Int)

    /**
     * The list goes through AppDatabase's converter and is stored as JSON text.
     */
    @Query("UPDATE record_files SET transcription = :value WHERE `key` = :key")
    fun updateTransContent(key: String, value: List<TranscriptionData>)

    @Query("UPDATE record_files SET transcriptionErrorTip = :value WHERE `key` = :key")
    fun updateTransErrorTip(key: String, value: String)

    @Query("UPDATE record_files SET summary = :value WHERE `key` = :key")
    fun updateSummary(key: String, value: String)

    @Query("UPDATE record_files SET summaryErrorTip = :value WHERE `key` = :key")
    fun updateSummaryErrorTip(key: String, value: String)

    @Query("UPDATE record_files SET fileName = :value WHERE `key` = :key")
    fun updateFileName(key: String, value: String)

    @Query("UPDATE record_files SET fullName = :value WHERE `key` = :key")
    fun updateFullName(key: String, value: String)

    @Query("UPDATE record_files SET fileMD5 = :value WHERE `key` = :key")
    fun updateFileMD5(key: String, value: String)

    /**
     * Like transcription, the keyword list is written as JSON text through the converters.
     */
    @Query("UPDATE record_files SET keywords = :value WHERE `key` = :key")
    fun updateKeywords(key: String, value: List<String>)

    @Query("UPDATE record_files SET tagIdList = :value WHERE `key` = :key")
    fun updateTagIdList(key: String, value: List<String>)

    /**
     * Any Int is written as given; DeleteState's values are 0, 1 and 2.
     */
    @Query("UPDATE record_files SET deleteState = :value WHERE `key` = :key")
    fun updateDeleteState(key: String, value: Int)

    @Query("UPDATE record_files SET version = :value WHERE `key` = :key")
    fun updateVersion(key: String, value: Long)

    @Query("UPDATE record_files SET hasEdit = :value WHERE `key` = :key")
    fun updateHasEdit(key: String, value: Boolean)

    @Query("UPDATE record_files SET cloudId = :value WHERE `key` = :key")
    fun updateCloudId(key: String, value: String)

    @Query("UPDATE record_files SET isExisting = :value WHERE `key` = :key")
    fun updateIsExist(key: String, value: Boolean)

    @Query("UPDATE record_files SET isNew = :value WHERE `key` = :key")
    fun updateIsNew(key: String, value: Boolean)

    @Query("UPDATE record_files SET filePath = :value WHERE `key` = :key")
    fun updateFilePath(key: String, value: String)

    @Query("UPDATE record_files SET lastEditTime = :value WHERE `key` = :key")
    fun updateLastEditTime(key: String, value: Long)

    @Query("UPDATE record_files SET hasTransFile = :value WHERE `key` = :key")
    fun updateHasTransFile(key: String, value: Boolean)
}
