package ui

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of the device page: the pen's serial, whether to check its firmware on opening,
 * and whether its settings are locked (a pen that is not connected).
 */
data class MyDeviceArgs(val sn: String, val checkVersion: Boolean, val disableSettings: Boolean) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MyDeviceArgs = MyDeviceArgs(
            bundle.getString("sn") ?: "",
            bundle.getBoolean("checkVersion"),
            bundle.getBoolean("disableSettings"),
        )
    }
}
