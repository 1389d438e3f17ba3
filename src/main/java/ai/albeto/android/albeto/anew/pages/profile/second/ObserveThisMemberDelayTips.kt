/*
 * Reacts to the delay event on the event bus with a main-thread dialog telling the user that the
 * redeemed Backer Plan will activate.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.util.FlowEventBus
import dialogs.InformationDialogFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend fun observeThisMemberDelayTips(fragment: GetPremiumFragment) {
    FlowEventBus.subscribe<String>("THIS_WILL_DELAY") {
        GlobalScope.launch(Dispatchers.Main) {
            val dialog = InformationDialogFactory.create(
                activity = fragment,
                titleRes = R.string.Congrats,
                contentRes = R.string.Your_new_Backer_Plan_is_redeemed_and_will_activate,
                confirmRes = R.string.Explore_now,
            ).apply {
                // Unlike the membership dialogs, which reuse listener fields on the fragment, this
                // builds a fresh ThisMemberDelayTipsAction for every dialog.
                setCloseListener(ThisMemberDelayTipsAction(fragment))
            }
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }
}
