/*
 * Room DAO of the transcription_data table, plus a singleton repository that hands each call
 * straight to it. Rows are keyed by the record's key. Insert replaces a row with the same key
 * whole, while each update sets one column by key without reading the row and does nothing when no
 * row exists.
 */
package ai.albeto.android.albeto.anew.database.transcriptiondata

import ai.albeto.android.albeto.anew.database.AppDatabase
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TranscriptionDataDao {
    /**
     * The key is the primary key, so the list is empty or holds one row.
     */
    @Query("SELECT * FROM transcription_data WHERE `key` = :key")
    fun getByKey(key: String): List<TranscriptionStateData>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: TranscriptionStateData)

    @Query("UPDATE transcription_data SET needReTrans = :value WHERE `key` = :key")
    fun updateNeedReTrans(key: String, value: Boolean)

    @Query("UPDATE transcription_data SET transFileId = :value WHERE `key` = :key")
    fun updateTransFileId(key: String, value: String)

    @Query("UPDATE transcription_data SET summaryFileId = :value WHERE `key` = :key")
    fun updateSummaryFileId(key: String, value: String)

    /**
     * The DAO writes the summaryPostId column, even though the method name says only PostId.
     */
    @Query("UPDATE transcription_data SET summaryPostId = :value WHERE `key` = :key")
    fun updatePostId(key: String, value: Long)
}

/** The transcription task of each record; a new task of a record replaces its old one. */
class TranscriptionDataRepository private constructor() {
    private val dao get() = AppDatabase.instance.transcriptionDataDao()

    fun getDataByKey(key: String): List<TranscriptionStateData> = dao.getByKey(key)

    fun insertData(data: TranscriptionStateData) = dao.insert(data)

    fun updateNeedReTrans(key: String, value: Boolean) = dao.updateNeedReTrans(key, value)

    fun updateTransFileId(key: String, value: String) = dao.updateTransFileId(key, value)

    fun updateSummaryFileId(key: String, value: String) = dao.updateSummaryFileId(key, value)

    fun updatePostId(key: String, value: Long) = dao.updatePostId(key, value)

    companion object {
        // @JvmField makes INSTANCE a plain static field for Java callers; the private constructor
        // leaves this the only instance.
        @JvmField
        val INSTANCE = TranscriptionDataRepository()
    }
}
