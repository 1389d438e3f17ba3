/*
 * Passes a picked file's absolute path, code and extra text, with its message, to the host's
 * callback.
 */
package app.webview

import com.vocai.sdk.model.NavigateMessage
import java.io.File

class FileChooserCallback(private val message: NavigateMessage, private val host: WebViewHost) :
    Function3<File, Int, String?, Unit> {
    override fun invoke(file: File, code: Int, extra: String?) {
        host.openFileCallback()?.invoke(message, file.absolutePath, code, extra)
        host.chooserSheet()?.p()
    }
}
