package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.ui.NavHostActivity
import android.os.Bundle

/** Hosts the membership plans' details: the store's membership page, as a web page. */
class PreMemberShipActivity : NavHostActivity(R.id.webViewFragment) {
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("url", MEMBERSHIP_PAGE)
        super.onCreate(savedInstanceState)
    }

    companion object {
        const val MEMBERSHIP_PAGE = "https://store.example/collections/membership"
    }
}
