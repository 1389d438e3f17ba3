package directions

import ai.albeto.android.albeto.R
import android.os.Bundle
import androidx.navigation.NavDirections

/** From the home screen to the recorder's page: its serial number, whether settings are off, where from, and whether to check its firmware. */
data class DeviceUpdateDirections(
    val sn: String,
    val disableSettings: Boolean,
    val from: String?,
    val checkVersion: Boolean,
) : NavDirections {
    override fun getActionId(): Int = R.id.action_homeFragment_to_myDeviceFragment

    override fun getArguments(): Bundle = Bundle().apply {
        putString("sn", sn)
        putBoolean("disableSettings", disableSettings)
        putString("from", from)
        putBoolean("checkVersion", checkVersion)
    }
}
