/*
 * Builds the app's storage directory paths. The root is the app-specific external files directory
 * when external storage is mounted, and the internal files directory otherwise. Each subfolder
 * path is that root, then a fixed folder name, then a trailing separator. Paths are recomputed on
 * every call, and no directories are created.
 */
package app.storage

import ai.albeto.android.albeto.common.util.AppContextHolder
import android.os.Environment
import android.text.TextUtils
import java.io.File

object StoragePaths {
    private val fileSeparator = System.getProperty("file.separator")!!
    fun getExternalDir(): String {
        // Gives an empty string when storage is not mounted or when getExternalFilesDir returns
        // null.
        return if (isExternalStorageUnmounted) { // 没有外部存储时返回空字符串
            ""
        } else getPathOrEmpty(AppContextHolder.getAppContext().getExternalFilesDir(null))
    }

    fun getRootDir(): String {
        var path = getExternalDir()
        // If both lookups come back empty, the result is just the separator, for example "/".
        if (TextUtils.isEmpty(path)) {
            path = getInternalFilesDir()
        }
        return path + fileSeparator
    }

    fun getSeparator(): String {
        return fileSeparator
    }


    fun getDeviceFolderName(): String { return "deviceFiles" }

    fun getImportInboxDir(): String {
        return getRootDir() + "AcmeImportInbox" + File.separator
    }

    fun getDownloadDir(): String {
        return getRootDir() + "download" + File.separator
    }

    fun getExportShareDir(): String {
        return getRootDir() + "AcmeExportShareFiles" + File.separator
    }

    private fun getRecordDbFolderName(): String { return "recordDbFiles" }

    fun getRecordDbDir(): String {return getRootDir() + getRecordDbFolderName() + File.separator }


    fun getInternalFilesDir(): String { return getPathOrEmpty(AppContextHolder.getAppContext().filesDir) }

    fun getDeviceFilesDir(): String { return getRootDir() + getDeviceFolderName() + File.separator }

    private fun getPathOrEmpty(file: File?): String { return file?.absolutePath ?: "" }

    //返回外部存储是否未挂载
    private val isExternalStorageUnmounted: Boolean
        get() = !(Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
}
