/*
 * Opens the device update screen from the home fragment. It passes the value stored under the
 * device bind preference key, followed by three fixed arguments.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.common.util.PreferencesUtil
import androidx.navigation.fragment.NavHostFragment
import directions.DeviceUpdateDirections

class DeviceUpdateAction(
    private val homeFragment: HomeFragment,
) : Function0<Unit> {
    override operator fun invoke() {
        NavHostFragment.findNavController(homeFragment).navigate(
            DeviceUpdateDirections(PreferencesUtil.getInstance().getString("device_bind_sn_key"),false,"FROM_SOURCE_HOME",true))
    }
}
