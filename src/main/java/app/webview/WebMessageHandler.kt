/*
 * Decodes each JSON message and dispatches on its type: a file-input request hands the chooser
 * sheet a callback reporting the picked file back, a file click opens the PDF viewer, and
 * hide-loading reports progress 100; other types are ignored.
 */
package app.webview

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.vocai.sdk.PdfActivity
import com.vocai.sdk.VocaiLog
import com.vocai.sdk.model.NavigateMessage
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

// Handles navigation messages posted from the live-chat web page
class WebMessageHandler(private val host: WebViewHost) : Function1<String, Unit> {
    override fun invoke(json: String) {
        handleMessage(json)
    }

    fun handleMessage(json: String) {
        val message = Json.decodeFromString<NavigateMessage>(json)
        if (message.type == "Livechat_Input_File") {
            // Needs both a fragment manager and a sheet; otherwise the request is dropped.
            host.fragmentManager()?.let {
                host.chooserSheet()?.let { it1 ->
                    it1.setOnFileChosen(
                        FileChooserCallback(
                            message,
                            host
                        )
                    )
                    it1.B(it, "chooser")
                }
            }
        } else if (message.type == "Livechat_Click_File") {
            // Posted to the main looper so the activity is started on the UI thread.
            Handler(Looper.getMainLooper()).post { openPdf(message, host) }
        } else if (message.type == "Livechat_Hide_Loading") {
            host.progressCallback()?.invoke(100)
        }
    }

    companion object {
        fun openPdf(message: NavigateMessage, host: WebViewHost) {
            VocaiLog.log("open file:" + message.data?.url)
            val intent = Intent(host.mWebView.context, PdfActivity::class.java)
            // A missing url is passed as an empty string.
            intent.putExtra("file", message.data?.url ?: "")
            host.mWebView.context.startActivity(intent)
        }
    }
}
