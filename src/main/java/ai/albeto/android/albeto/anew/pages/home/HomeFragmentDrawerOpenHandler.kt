/*
 * On each open-drawer event, it logs, asks the view model to load file statistics, opens the
 * drawer and records a view_sidebar analytics event. The event string itself is never used.
 */
package ai.albeto.android.albeto.anew.pages.home

import analytics.Analytics
import android.os.Bundle
import logging.AppLog
import bundle.BundleBuilder

class HomeFragmentDrawerOpenHandler(
    private val fragment: HomeFragment
) : (String) -> Unit {
    override fun invoke(event: String) {
        AppLog.info("侧滑开启 --> GlobalViewEvent.ActionOpenDrawerLayout")
        val viewModel = fragment.viewModel
        // The statistics request comes before the drawer opens, so the drawer content can be
        // refreshed for this opening.
        viewModel.getFileStatData()
        fragment.binding!!.drawerLayout.openDrawer(
            fragment.binding!!.drawerContent
        )
        Analytics.firebaseAnalytics.logEvent("view_sidebar", BundleBuilder(7).bundle as Bundle)
    }
}
