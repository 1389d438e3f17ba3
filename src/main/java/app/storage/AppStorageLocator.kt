package app.storage

import ai.albeto.android.albeto.common.util.MmkvStore
import ai.albeto.android.albeto.common.util.PreferencesUtil
import keys.KeyBuilder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class AppStorageLocator {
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
        return StoragePaths.getDeviceFilesDir() + MmkvStore.instance.getString("username_key") + File.separator + sn + File.separator + "${getOpusFileName(timeMillis)}"
    }

    // timestamp is in seconds
    fun formatTimestamp(timestamp: Long): String {
        dateFormat.timeZone = TimeZone.getDefault()
        // Seconds become milliseconds before formatting: 1700000000 becomes 1700000000000.
        var date = dateFormat.format(timestamp * 1000L)

        return date
    }

    /** Where the recordings synced from the devices are kept. */
    val storagePath: String
        get() = StoragePaths.getDeviceFilesDir()

    /** The key of a session of the bound device, as the record of its file is stored under. */
    fun getSessionKey(sessionId: Long): String =
        KeyBuilder.build(PreferencesUtil.getInstance().getString("device_bind_sn_key"), sessionId)

    /** A new record is named by its session key until the user or a summary renames it. */
    fun defaultFileName(sessionId: Long): String = getSessionKey(sessionId)

    /** The recording of a session of the bound device, for the signed-in user. */
    fun getFilePath(sessionId: Long): String =
        getUserRecordPath(PreferencesUtil.getInstance().getString("device_bind_sn_key"), sessionId)

    /** Text exported for sharing. */
    fun getTextFile(name: String): String = StoragePaths.getExportShareDir() + name + ".txt"

    /** Markdown exported for sharing. */
    fun getMarkdownFile(name: String): String = StoragePaths.getExportShareDir() + name + ".md"

    fun formatTime(timeMillis: Long): String {
        dateFormat.timeZone = TimeZone.getDefault()
        return dateFormat.format(timeMillis)
    }

    fun formatDate(timeMillis: Long): String = dateFormat1.format(timeMillis)

    fun getAudioFilePath(userId: String, id: Long, from: String): String {
        val fileSeparator = File.separator

        return StoragePaths.getRootDir() + fileSeparator + userId + fileSeparator + "audioFiles" + fileSeparator + from + fileSeparator + id + ".opus"
    }


    companion object {
        private var sInstance: AppStorageLocator? = null

        /**
         * Created on first access; the second check under the class lock keeps two first callers
         * from both constructing. Callers may also set it.
         */
        var instance: AppStorageLocator
            get() {
                if (sInstance == null) {
                    synchronized(AppStorageLocator::class.java) {
                        if (sInstance == null) {
                            sInstance = AppStorageLocator()
                        }
                    }
                }
                return sInstance!!
            }
            set(value) {
                sInstance = value
            }
    }


}
