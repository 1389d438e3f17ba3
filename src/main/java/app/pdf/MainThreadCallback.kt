/*
 * Wraps a file callback so that invoking it from any thread posts a task to the main looper, where
 * the file path is logged and then passed to the wrapped callback.
 */
package app.pdf

import android.os.Handler
import android.os.Looper
import logging.AppLog
import java.io.File

/** Forwards the downloaded file to [callback] on the main thread. */
internal class MainThreadCallback(private val callback: (File) -> Unit) : (File) -> Unit {

    override fun invoke(value: File) {
        postToMain(value)
    }

    private fun postToMain(value: File) {
        val mainLooper = Looper.getMainLooper()
        val handler = Handler(mainLooper)
        // Returns at once; delivery happens later on the main thread.
        handler.post({ notifyComplete(value, callback) })
    }

    companion object {
        private fun notifyComplete(file: File, complete: (File) -> Unit) {
            AppLog.log("file:$file")
            complete(file)
        }
    }
}
