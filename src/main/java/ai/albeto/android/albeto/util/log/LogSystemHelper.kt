/*
 * Holds a lazily created helper and two log paths built under the app's external files directory.
 */
package ai.albeto.android.albeto.util.log

import ai.albeto.android.albeto.common.util.AppContextHolder

class LogSystemHelper {
    companion object {
        val instance: Lazy<LogSystemHelper> = lazy {
            LogSystemHelper()
        }
        /**
         * If getExternalFilesDir returns null, the concatenation yields the text null followed by
         * /ACME_log/.
         */
        val baseLogPath =
            AppContextHolder.getContext().getExternalFilesDir("")?.absolutePath + "/ACME_log/"

        val logPath = baseLogPath + "/ACME_log"

    }
}
