/*
 * Shows a congratulation dialog about switching to the monthly plan each time the third membership
 * dialog event arrives on the event bus. The function is suspend, so the caller must start it from
 * a coroutine.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.util.FlowEventBus
import dialogs.InformationDialogFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend fun observeMembershipDialog3(fragment: GetPremiumFragment) {
    FlowEventBus.subscribe<String>("MEMBERSHIP_DIALOG_3") {
        GlobalScope.launch(Dispatchers.Main) {
            val dialog = InformationDialogFactory.create(
                activity = fragment,
                titleRes = R.string.Congrats,
                contentRes = R.string.You_have_successfully_switched_to_monthly,
                confirmRes = R.string.Explore_now,
            ).apply {
                // Close is routed to the fragment's third membership listener, matching this
                // event.
                setCloseListener(fragment.membershipDialog3Listener)
            }
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }
}
