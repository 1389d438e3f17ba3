/*
 * Runs at most one bounded BLE scan at a time. A start is ignored while a search runs or the app
 * is in the background; otherwise it waits 1.5 s, starts the scan on Main, then polls once a
 * second for up to 30 s until a connection appears or the app goes to the background, and stops
 * the scan. Each search takes a new searchId, and a search whose id no longer matches leaves the
 * shared state alone.
 */
package ai.albeto.android.albeto.anew.manager

import ai.albeto.android.albeto.common.util.CoroutineUtil
import ai.albeto.android.albeto.util.manager.TntManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog

object BluetoothDeviceSearchManager {

    var isSearching = false

    var inBackground = false

    @Volatile
    private var searchId = 0

    fun onStartBluetoothDeviceSearch() {
        if (!isSearching && !inBackground) {
            AppLog.log("开始蓝牙扫描")
            isSearching = true
            // Bumping searchId lets an older search's loop see it was superseded and exit without
            // touching isSearching.
            val id = ++searchId
            CoroutineUtil.asynchronousRun {
                delay(1500)
                withContext(Dispatchers.Main) {
                    TntManager.getInstance().startBleScan(isScanning = true)
                }
                var isConnected = false
                // Thirty one-second waits give the roughly 30 s timeout; going to the background
                // counts as connected here.
                for (i in 0 until 30) {
                    if (id != searchId) {
                        break
                    } else if (TntManager.getInstance().isBleConnected || inBackground) {
                        isConnected = true
                        break
                    } else {
                        delay(1000)
                    }
                }
                // Unless a newer search has taken over, both branches clear isSearching and stop
                // the scan on Main; only the log text differs.
                if (id != searchId) {
                    // A newer search owns the state now; leave it alone.
                } else if (isConnected) {
                    AppLog.log("蓝牙已连接，停止扫描 inBackground:[$inBackground]")
                    isSearching = false
                    GlobalScope.launch(Dispatchers.Main) {
                        TntManager.getInstance().startBleScan(isScanning = false)
                    }
                } else {
                    AppLog.log("搜索蓝牙设备30s超时，停止扫描")
                    isSearching = false
                    GlobalScope.launch(Dispatchers.Main) {
                        TntManager.getInstance().startBleScan(isScanning = false)
                    }
                }
            }
        }
    }

    /** Stops the scan for pens (the search's wait ends on its own). */
    fun onStopBluetoothDeviceSearch() {
        // Clearing the flag lets a new start run at once; that start bumps searchId, so the old
        // loop exits quietly.
        isSearching = false
        TntManager.getInstance().startBleScan(isScanning = false)
    }
}
