package app.storage

import ai.albeto.android.albeto.common.util.MmkvStore
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class RecordFilePaths private constructor() {
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val dateFormat1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val dateFormat2 = SimpleDateFormat("yyyy-M-d", Locale.getDefault())

    /**
     * getRecordDbDir ends with a separator, so sn "A1" and startTime 5 give "<dir>A1_5_audio.db".
     */
    fun getAudioDbPath(sn: String, startTime: Long) =
        "${StoragePaths.getRecordDbDir()}${sn}_${startTime}_audio.db"

    fun getOpusFileName(timeMillis: Long) = "${timeMillis}.opus"

    // Recording file of the current user under the device files folder
    fun getUserRecordPath(sn: String, timeMillis: Long): String {
        // Layout is device files dir, then username, then sn, then "<timeMillis>.opus".
        return StoragePaths.getDeviceFilesDir() + MmkvStore.getInstance().getString("username_key") + File.separator + sn + File.separator + "${getOpusFileName(timeMillis)}"
    }

    // timestamp is in seconds
    fun formatTimestamp(timestamp: Long): String {
        dateFormat.timeZone = TimeZone.getDefault()
        // Seconds become milliseconds before formatting: 1700000000 becomes 1700000000000.
        var date = dateFormat.format(timestamp * 1000L)

        return date
    }

    fun getAudioFilePath(userId: String, id: Long, from: String): String {
        val fileSeparator = File.separator

        return StoragePaths.getRootDir() + fileSeparator + userId + fileSeparator + "audioFiles" + fileSeparator + from + fileSeparator + id + ".opus"
    }


    companion object {
        private var sInstance: RecordFilePaths? = null

        /**
         * Created on first access; the second check under the class lock keeps two first callers
         * from both constructing.
         */
        val instance: RecordFilePaths
            get() {
                if (sInstance == null) {
                    synchronized(RecordFilePaths::class.java) {
                        if (sInstance == null) {
                            sInstance = RecordFilePaths()
                        }
                    }
                }
                return sInstance!!
            }
    }


}
