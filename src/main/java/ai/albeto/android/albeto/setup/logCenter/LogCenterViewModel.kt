package ai.albeto.android.albeto.setup.logCenter

import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.util.log.LogSystemHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import o0.CoroutineDispatchers
import o1.LogCenterState
import t.setState
import u0.FileSize
import u0.FileUtils

class LogCenterViewModel(coroutineDispatchers: CoroutineDispatchers) : BaseViewModel(coroutineDispatchers) {

    val mutableState = MutableLiveData(LogCenterState())
    val state: LiveData<LogCenterState> = mutableState

    /**
     * The size is computed once, when the view model is created, and is not refreshed afterwards.
     */
    init {
        mutableState.setState {
            val logFileRootPath = LogSystemHelper.saveLogFileFolderPath
            val logDir = FileUtils.getFile(logFileRootPath)

            // A missing folder or a size of -1 both give an empty string, so no size is shown.
            val logSize = logDir?.let { file ->

                val dirSize: String = if (file.isDirectory) {
                    val size = FileUtils.getDirSize(file) // 获取目录的大小
                    if (size != -1L) FileSize.format(size) else ""
                } else {
                    val size = FileUtils.getFileSize(file) // 获取单个文件的大小
                    if (size != -1L) FileSize.format(size) else ""
                }
                dirSize

            } ?: ""
            copy(logFileSize = logSize)
        }
    }
}
