/*
 * When invoked, stops Bluetooth device search and asks the TORSATEC Wi-Fi manager to connect,
 * passing the username saved in preferences. The action is chosen through a ViewAction:
 * ConnectWifi starts the connection, and ShowLoading sets the manager's loading flag. Each branch
 * picks its vendor handler through VendorGenreModel.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.manager.BluetoothDeviceSearchManager
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.dataSource.recorderDevice.VendorGenreModel
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import action.ViewAction
import logging.AppLog

class WiFiQuickTransferFaildTipsAction(private val fragment: FileFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewModel
        val viewAction: ViewAction = ViewAction.ConnectWifi
        when (viewAction) {
            ViewAction.ConnectWifi -> {
                // Bluetooth device search is stopped before the Wi-Fi connection is requested.
                BluetoothDeviceSearchManager.onStopBluetoothDeviceSearch()
                // The username saved under username_key is passed straight to connectWifi.
                val username = PreferencesUtil.getInstance().getString("username_key")
                RecorderManager.getManager()
                // Only TORSATEC has a branch here. Any other vendor does nothing.
                when (VendorGenreModel.TORSATEC) {
                    VendorGenreModel.TORSATEC -> TntManager.getInstance().connectWifi(username)
                    else -> {}
                }
            }
            ViewAction.ShowLoading -> {
                RecorderManager.getManager()
                when (VendorGenreModel.TORSATEC) {
                    VendorGenreModel.TORSATEC -> {
                        val manager = TntManager.getInstance()
                        AppLog.d("setLoading:[true]")
                        // Sets the loading flag on the shared TntManager instance, after logging
                        // the change.
                        manager.loading = true
                    }
                    else -> {}
                }
            }
        }
    }
}
