/*
 * Turns a String callback into a congratulation dialog. Each invoke hops to the main dispatcher
 * and builds an information dialog about the Pro plan starting, tied to the premium fragment. The
 * dialog's close goes to the fragment's first membership listener, and the dialog is then shown.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import dialogs.InformationDialogFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class MembershipDialog1Observer(private val fragment: GetPremiumFragment) :
    (String) -> Unit {
    override fun invoke(msg: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val dialog = InformationDialogFactory.create(
                activity = fragment,
                titleRes = R.string.Congrats,
                contentRes = R.string.Your_Pro_Plan_starts_right_now,
                confirmRes = R.string.Explore_now,
            ).apply {
                // Closing the dialog hands control back to the fragment through this listener.
                setCloseListener(fragment.membershipDialog1Listener)
            }
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }
}
