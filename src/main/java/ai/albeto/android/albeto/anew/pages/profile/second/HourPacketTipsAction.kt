/*
 * A no-argument action that navigates up from the owning premium fragment's NavController.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import androidx.navigation.fragment.NavHostFragment

class HourPacketTipsAction(private val owner: GetPremiumFragment) : () -> Unit {
    override fun invoke() {
        // findNavController throws IllegalStateException if the owner has no NavController.
        NavHostFragment.findNavController(owner).navigateUp()
    }

}
