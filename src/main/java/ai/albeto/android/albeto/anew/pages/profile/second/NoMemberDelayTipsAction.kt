/*
 * Navigates up from the owner fragment; NoMembershipDelayCollector sets it as the close listener
 * of its dialog.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import androidx.navigation.fragment.NavHostFragment

class NoMemberDelayTipsAction(private val owner: GetPremiumFragment) : () -> Unit {

    override fun invoke() {
        NavHostFragment.findNavController(owner).navigateUp()
    }
}
