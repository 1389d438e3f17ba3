/*
 * Subscribes on FlowEventBus to "OTHER_MEMBERSHIP_DELAY" with a String handler. When the handler
 * runs, it ignores the payload and builds an information dialog on the owner fragment. The dialog
 * says a new Backer Plan is active and has an explore button. Closing it runs
 * OtherMemberDelayTipsAction to navigate up, in the same way NoMembershipDelayCollector handles
 * its event.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.base.util.FlowEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OtherMembershipDelayCollector(private val owner: GetPremiumFragment) {

    suspend fun collect() {
        FlowEventBus.subscribe<String>("OTHER_MEMBERSHIP_DELAY") { _ ->
            // Show the dialog on the main thread once the event arrives.
            GlobalScope.launch(Dispatchers.Main) {
                // A fresh dialog is built each time the handler runs; resources are named in full.
                dialogs.InformationDialogFactory.create(
                    owner,
                    ai.albeto.android.albeto.R.string.Congrats,
                    ai.albeto.android.albeto.R.string.Your_new_Backer_Plan_is_now_active,
                    ai.albeto.android.albeto.R.string.Explore_now
                ).apply {
                    // Closing the dialog leaves the owner fragment by navigating up.
                    setCloseListener(OtherMemberDelayTipsAction(owner))
                    if (!isShowing) show()
                }
            }
        }
    }

}
