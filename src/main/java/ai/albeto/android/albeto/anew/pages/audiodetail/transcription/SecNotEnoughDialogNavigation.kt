/*
 * Runs the same premium-screen navigation as NotMembershipDialogNavigation, with the same guards:
 * it returns without navigating unless the fragment is added and has a fragment manager.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.R
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ActionOnlyNavDirections

class SecNotEnoughDialogNavigation(private val fragment: TranscriptionFragment) : () -> Unit {
    override fun invoke() {
        fragment.apply {
            if (isAdded) {
                if (this.fragmentManager == null) return
                // Same action ID as NotMembershipDialogNavigation, so both classes reach one
                // destination.
                val direction =
                    ActionOnlyNavDirections(R.id.action_playAudioFragment_to_getPremiumFragment)
                NavHostFragment.findNavController(this).navigate(direction)
            }
        }
    }

}
