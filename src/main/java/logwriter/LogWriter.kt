/*
 * Each line is written as a one-letter level, a millisecond local timestamp and the message.
 */
package logwriter

import ai.albeto.android.albeto.AppBootstrap
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Appends the app's log lines to the log file (AppBootstrap.logFilePath). */
object LogWriter {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    fun verbose(message: String) = write("V", message)
    fun debug(message: String) = write("D", message)
    fun info(message: String) = write("I", message)
    fun warn(message: String) = write("W", message)

    /**
     * Locking on the object keeps concurrent lines from interleaving and guards the shared
     * SimpleDateFormat, which is not thread-safe.
     */
    @Synchronized
    private fun write(level: String, message: String) {
        File(AppBootstrap.logFilePath).appendText("$level ${dateFormat.format(Date())} $message\n")
    }
}
