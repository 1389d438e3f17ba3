/*
 * Downloads a document over HTTP on a new background thread, writes it to a cache file and reports
 * that file through a callback. openPdf wraps the callback in MainThreadCallback so the result
 * arrives on the main thread. A non-success status or an exception is only logged, and the
 * callback is not called.
 */
package app.pdf

import android.content.Context
import logging.AppLog
import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request

object PdfLoader {

    fun downloadAsync(url: String, context: Context, complete: (File) -> Unit) {
        Thread {
            try {
                // Runs synchronously, so network and file errors land in the catch below.
                downloadFile(url, context, complete)
            } catch (e: Exception) {
                AppLog.log("download failed pdf:$url ${e.message}")
            }
        }.start()
    }

    /** Saves the document at [url] into the cache directory and passes the file to [complete]. */
    fun downloadFile(url: String, context: Context, complete: (File) -> Unit) {
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        // execute blocks the calling thread until the response arrives.
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            AppLog.log("download failed pdf:$url status:${response.code}")
            // The body is never read on this path, so the response is closed here.
            response.close()
            return
        }
        val stream = response.body?.byteStream()
        stream.use {
            val dir = File(context.cacheDir, "pdfs").apply { mkdirs() }
            // Each download writes to this same path, replacing any earlier download.
            val file = File(dir, "downloaded.pdf")
            FileOutputStream(file).use { out ->
                stream?.copyTo(out)
            }
            AppLog.log("download complete pdf:${file.absolutePath}")
            // complete runs on the download thread while the stream is still open.
            complete(file)
        }
    }

    fun openPdf(url: String, context: Context, complete: (File) -> Unit) {
        AppLog.log("start open pdf:$url")
        downloadAsync(url, context, MainThreadCallback(complete))
    }
}
