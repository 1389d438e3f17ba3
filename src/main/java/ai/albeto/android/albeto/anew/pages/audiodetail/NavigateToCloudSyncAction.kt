/*
 * Opens the cloud sync screen from the audio detail page through the fragment's navigation
 * controller, passing no arguments or navigation options.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.R
import androidx.navigation.fragment.NavHostFragment

internal class NavigateToCloudSyncAction(private val fragment: AudioDetailFragment) : () -> Unit {
    override fun invoke() {
        NavHostFragment.findNavController(fragment)
            .navigate(R.id.action_playAudioFragment_to_flutterCloudSyncFragment, null, null)
    }
}
