/*
 * Turns each MEMBERSHIP_DIALOG_5 event into a MembershipDialog5ShowDialog shown from a
 * main-dispatcher coroutine, since dialogs need the UI thread; the message text is ignored.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class MembershipDialog5Listener(private val fragment: GetPremiumFragment) :
    (String) -> Unit {
    override fun invoke(message: String) {
        GlobalScope.launch(Dispatchers.Main) { MembershipDialog5ShowDialog(fragment).show() }
    }

}
