/*
 * Room database with two tables, record rows and transcription task rows. One process-wide
 * instance is built lazily on the first read of the companion's instance, and the repositories
 * fetch their DAOs from it. The converters store string lists and transcription segment lists as
 * JSON text columns through JsonUtils, which lets RecordFileEntity's list properties be columns.
 */
package ai.albeto.android.albeto.anew.database

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileDao
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionDataDao
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionStateData
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.JsonUtils
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters

/** The app's local database of records and their transcription tasks. */
@Database(entities = [RecordFileEntity::class, TranscriptionStateData::class], version = 1, exportSchema = false)
@TypeConverters(AppDatabase.Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun recordFileDao(): RecordFileDao
    abstract fun transcriptionDataDao(): TranscriptionDataDao

    /** Lists are kept as JSON text. */
    class Converters {
        /**
         * Each to-JSON converter is paired with a from-JSON one of the same list type, so a column
         * written by one is read back by the other.
         */
        @TypeConverter
        fun fromStrings(list: List<String>): String = JsonUtils.toJson(list)

        @TypeConverter
        fun toStrings(json: String): List<String> = JsonUtils.parseList(json, String::class.java)

        @TypeConverter
        fun fromTranscription(list: List<TranscriptionData>): String = JsonUtils.toJson(list)

        @TypeConverter
        fun toTranscription(json: String): List<TranscriptionData> = JsonUtils.parseList(json, TranscriptionData::class.java)
    }

    companion object {
        /** Callers read and write from their own coroutines, on any thread. */
        val instance: AppDatabase by lazy {
            // Version 1 with no migrations added. allowMainThreadQueries lets the DAOs' plain
            // blocking methods run on the main thread without Room's check throwing. The file name
            // fixes the stored rows, so renaming it opens a new, empty file.
            Room.databaseBuilder(AppContextHolder.getAppContext(), AppDatabase::class.java, "albeto_records.db")
                .allowMainThreadQueries()
                .build()
        }
    }
}
