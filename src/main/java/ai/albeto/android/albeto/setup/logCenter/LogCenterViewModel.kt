/*
 * Holds the log center state as LiveData. When it is created, it fills in the size of the log path
 * as readable text. The path comes from LogSystemHelper.baseLogPath, and the text stays empty if
 * the path gives no file or its length can't be read. Nothing else in this class updates the size
 * later.
 */
package ai.albeto.android.albeto.setup.logCenter

import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.util.log.LogSystemHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dispatchers.CoroutineDispatchers
import o1.LogCenterState
import livedata.setState
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils

class LogCenterViewModel(coroutineDispatchers: CoroutineDispatchers) : BaseViewModel(coroutineDispatchers) {

    val mutableState = MutableLiveData(LogCenterState())
    /**
     * The same object, exposed as read-only LiveData for observers such as the fragment.
     */
    val state: LiveData<LogCenterState> = mutableState

    init {
        mutableState.setState {
            val logFileRootPath = LogSystemHelper.baseLogPath
            val logDir = FileUtils.getFileByPath(logFileRootPath)

            // If the path gives no file, the elvis operator makes the size an empty string.
            val logSize = logDir?.let { file ->

                val dirSize: String = if (file.isDirectory) {
                    val size = FileUtils.getLength(file) // 获取目录的大小
                    // A length of -1 means the read failed, so the text is left empty instead of
                    // being formatted.
                    if (size != -1L) ConvertUtils.byte2FitMemorySize(size) else ""
                } else {
                    val size = FileUtils.getLength(file) // 获取单个文件的大小
                    if (size != -1L) ConvertUtils.byte2FitMemorySize(size) else ""
                }
                dirSize

            } ?: ""
            // copy keeps every other field, such as isLoading, as it was.
            copy(logFileSize = logSize)
        }
    }
}
