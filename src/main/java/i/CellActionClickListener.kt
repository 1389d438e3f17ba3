package i

import ai.albeto.android.albeto.webview.WebViewFragment
import android.view.View

/** The web page's back button: steps back as system back does. */
class CellActionClickListener(private val fragment: WebViewFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.navigateBack()
    }
}
