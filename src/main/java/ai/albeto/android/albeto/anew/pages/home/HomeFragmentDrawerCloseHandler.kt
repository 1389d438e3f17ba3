/*
 * Closes the home drawer whenever a close-drawer event arrives, logging first and ignoring the
 * event's string.
 */
package ai.albeto.android.albeto.anew.pages.home

import logging.AppLog

class HomeFragmentDrawerCloseHandler(
    private val fragment: HomeFragment
) : (String) -> Unit {
    override fun invoke(event: String) {
        AppLog.info("侧滑关闭 --> GlobalViewEvent.ActionCloseDrawerLayout")
        // binding must be non-null when the event arrives, or the !! throws.
        fragment.binding!!.drawerLayout.closeDrawer(
            fragment.binding!!.drawerContent
        )
    }
}
