/*
 * Drives the device search against a simulated pen. The test starts the search and waits for the
 * BLE agent to report scanning, then opens a pen session and waits until both the manager and the
 * agent have stopped. tearDown closes the session so that no session is left open for the next
 * test.
 */
package manager

import ai.albeto.android.albeto.anew.manager.BluetoothDeviceSearchManager
import ai.albeto.android.albeto.util.manager.TntManager
import android.bluetooth.BluetoothAdapter
import host.AppHost
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PenStandIn

/** The BLE search scans until a pen is connected. */
@RunWith(RobolectricTestRunner::class)
class BluetoothDeviceSearchManagerTest {
    private val host = AppHost()

    @After
    fun tearDown() {
        host.closePenSession()
    }

    @Test
    fun theScanRunsUntilAPenIsConnected() {
        host.newPenSdk()
        BluetoothAdapter.getDefaultAdapter().enable()

        BluetoothDeviceSearchManager.onStartBluetoothDeviceSearch()
        // Polls while the main looper runs; null keeps await waiting and true ends it.
        await(5000) { if (TntManager.getInstance().bleAgent.isScanning) true else null }
        host.openPenSession(PenStandIn("C0:FF:EE:00:00:07", "SN20240007", 5), "bind-token-7")
        await(5000) { if (!BluetoothDeviceSearchManager.isSearching && !TntManager.getInstance().bleAgent.isScanning) true else null }
        assertFalse(TntManager.getInstance().bleAgent.isScanning)
    }
}
