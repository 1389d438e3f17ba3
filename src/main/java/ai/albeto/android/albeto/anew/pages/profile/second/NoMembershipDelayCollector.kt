/*
 * Subscribes on FlowEventBus to "NO_MEMBERSHIP_DELAY" with a String handler. When the handler
 * runs, it ignores the payload and builds an information dialog on the owner fragment. The dialog
 * has a congratulation title, a message that the activation code was redeemed, and an explore
 * button. Closing the dialog runs NoMemberDelayTipsAction, which navigates up.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.util.FlowEventBus
import dialogs.InformationDialogFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NoMembershipDelayCollector(private val owner: GetPremiumFragment) {

    /**
     * This is a suspend function, so it must be called from a coroutine.
     */
    suspend fun collect() {
        FlowEventBus.subscribe<String>("NO_MEMBERSHIP_DELAY") { _ ->
            // Show the dialog on the main thread once the event arrives.
            GlobalScope.launch(Dispatchers.Main) {
                // A fresh dialog is built each time the handler runs; none is reused.
                InformationDialogFactory.create(
                    owner,
                    R.string.Congrats,
                    R.string.Your_activation_code_has_been_redeemed_successfully,
                    R.string.Explore_now
                ).apply {
                    // Closing the dialog leaves the owner fragment by navigating up.
                    setCloseListener(NoMemberDelayTipsAction(owner))
                    if (!isShowing) show()
                }
            }
        }
    }

}
