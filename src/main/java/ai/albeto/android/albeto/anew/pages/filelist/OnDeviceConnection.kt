/*
 * Opens the device connection screen, but only when the current destination is homeFragment.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController

fun FileFragment.onDeviceConnection() {
    // The action belongs to homeFragment, and navigating an action the current destination lacks
    // throws.
    if (findNavController().currentDestination?.id == R.id.homeFragment) {
        findNavController().navigate(ActionOnlyNavDirections(R.id.action_homeFragment_to_deviceConnectionFragment))
    }
}
