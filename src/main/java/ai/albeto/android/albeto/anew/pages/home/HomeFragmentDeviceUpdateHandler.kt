/*
 * Logs each firmware-update event's version string and then shows the update dialog from a
 * main-thread coroutine.
 */
package ai.albeto.android.albeto.anew.pages.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog

class HomeFragmentDeviceUpdateHandler(
    private val fragment: HomeFragment
) : (String) -> Unit {
    override fun invoke(versionInfo: String) {
        AppLog.info(
            "SHOW_DEVICE_VERSION_UPDATE_DIALOG:[" +
                versionInfo +
                "]"
        )
        // A coroutine is needed because homeFragmentShowUpdateDialog suspends while invoke does
        // not; Main keeps the dialog work on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            fragment.homeFragmentShowUpdateDialog(versionInfo)
        }
    }
}
