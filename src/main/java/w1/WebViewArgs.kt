package w1

import android.os.Bundle
import androidx.navigation.NavArgs

/** WebViewFragment's arguments (its destination's "url" and "title"; an empty title keeps the page's own). */
data class WebViewArgs(val url: String, val title: String = "") : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("url", url)
        putString("title", title)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewArgs {
            val url = requireNotNull(bundle.getString("url")) { "Argument \"url\" is missing" }
            return WebViewArgs(url, bundle.getString("title") ?: "")
        }
    }
}
