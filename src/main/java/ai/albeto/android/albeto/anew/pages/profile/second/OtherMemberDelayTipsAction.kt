/*
 * No-argument action that navigates up from the owner fragment's NavController.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import androidx.navigation.fragment.NavHostFragment

class OtherMemberDelayTipsAction(private val owner: GetPremiumFragment) : () -> Unit {

    override fun invoke() {
        NavHostFragment.findNavController(owner).navigateUp()
    }
}
