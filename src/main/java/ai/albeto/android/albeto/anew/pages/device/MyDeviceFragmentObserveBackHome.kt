/*
 * Navigates the device fragment to the home destination when a "BACK_HOME" string event arrives on
 * the FlowEventBus, switching to the main dispatcher for navigation.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.util.FlowEventBus
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog

internal suspend fun MyDeviceFragment.observeBackHome() {
    FlowEventBus.subscribe<String>("BACK_HOME") {
        GlobalScope.launch(Dispatchers.Main) {
            // Navigate home only once
            if (hasNavigatedHome) {
                return@launch
            }
            // Set before navigating, so a later event sees the flag and returns.
            hasNavigatedHome = true
            AppLog.d("BACK_HOME")
            findNavController().navigate(R.id.action_global_to_homeFragment, null, null)
        }
    }
}
