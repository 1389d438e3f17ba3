package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.ui.NavHostActivity
import ai.albeto.android.albeto.common.util.AppContextHolder
import android.content.Intent

/** Hosts a web page (WebViewFragment) for a link of the app, such as the user agreement. */
class WebViewActivity : NavHostActivity(R.id.webViewFragment) {
    companion object {
        fun getIntent(url: String): Intent =
            Intent(AppContextHolder.getContext(), WebViewActivity::class.java).putExtra("url", url)
    }
}
