package ai.albeto.android.albeto.util.log

import ai.albeto.android.albeto.common.util.AppProvider
import files.FilePathUtil

class LogSystemHelper {
    companion object {
        val instance: Lazy<LogSystemHelper> = lazy {
            LogSystemHelper()
        }
        /**
         * Computed once when the companion is initialised; getExternalFilesDir can return null
         * when external storage is unavailable.
         */
        val baseLogPath =
            FilePathUtil.concat(AppProvider.getContext().getExternalFilesDir("")?.absolutePath, "/ACME_log/")

        val logPath = FilePathUtil.concat(baseLogPath, "/ACME_log")

    }
}
