package w1

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Reports each page's state to [onState]. Web pages load in the view; a link of another scheme
 * (mail, phone, a store) goes to the app that handles it, through [activity].
 */
class StateWebViewClient(
    private val activity: Activity,
    private val onState: (State) -> Unit,
) : WebViewClient() {

    enum class State { LOADING, LOADED, ERROR }

    private var failed = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        failed = false
        onState(State.LOADING)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (!failed) onState(State.LOADED)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) {
            failed = true
            onState(State.ERROR)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri: Uri = request?.url ?: return false
        if (uri.scheme == "http" || uri.scheme == "https") return false
        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
        return true
    }
}
