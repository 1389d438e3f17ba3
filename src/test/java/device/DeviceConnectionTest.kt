package device

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.manager.BluetoothDeviceSearchManager
import ai.albeto.android.albeto.anew.pages.device.connect.DeviceConnectionFragment
import ai.albeto.android.albeto.anew.pages.device.connect.DeviceConnectionViewModel
import ai.albeto.android.albeto.base.ui.AppViewModelFactory
import ai.albeto.android.albeto.component.dialog.GuideStep1Dialog
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectBleFailed
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import host.AppHost
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import s.DeviceConnectionEvent
import s.DeviceViewAction
import standin.PenStandIn

/** The connect screen's model: a pen found by the scan, picked, and its connect refused by the licence check. */
@RunWith(RobolectricTestRunner::class)
class DeviceConnectionTest {
    private val host = AppHost()

    @Before
    fun newSdk() {
        host.newPenSdk()
        RecorderManager.init()
        BluetoothAdapter.getDefaultAdapter().enable()
        // a search an earlier test began is over
        BluetoothDeviceSearchManager.isSearching = false
    }

    @After
    fun tearDown() {
        // Activities close before the session ends, so their subscriptions are gone by the time
        // the SDK's agent is destroyed.
        host.close()
        host.closePenSession()
    }

    @Test
    fun aPickedPenEndsInTheRefusedLicenceCheck() {
        val model = AppViewModelFactory.create(DeviceConnectionViewModel::class.java)
        model.onStart()
        model.onDispatch(DeviceViewAction.StartScan)
        val pen = PenStandIn("C0:FF:EE:00:08:88", "SN88800016", 5)
        val end = System.currentTimeMillis() + 8000
        // The pen advertises again each round, 200 ms apart, until the scan lists a device or 8 s
        // pass; state.value must already hold a state or the !! throws.
        while (model.state.value!!.deviceList.isEmpty() && System.currentTimeMillis() < end) {
            host.advertise(pen)
            host.idle(200)
        }
        // single() fails unless exactly one device is listed, so any second advertiser would fail
        // the test here.
        val found = model.state.value!!.deviceList.single()
        model.onDispatch(DeviceViewAction.BindDevice(found))
        // Waits up to 8000 ms for the model's latest event to be a ConnectFailed; any other event
        // keeps the wait going.
        val failed = manager.await(8000) { model.events.value as? DeviceConnectionEvent.ConnectFailed }
        assertEquals(CHConnectBleFailed.CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH, failed.type)
        assertTrue(!TntManager.getInstance().isBleConnected)
        model.onStop()
    }

    /** The screen, opened as the user reaches it (the first-run guide's Connect): the pen found, tapped, and the refusal in its tip. */
    @Test
    fun theScreenShowsTheRefusedConnect() {
        // Both Bluetooth permissions are granted before the service starts and any screen opens.
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        host.startService("ai.albeto.android.albeto.anew.player.RecordingService")
        host.tapServiceNotification()
        manager.await(8000) { host.showingDialog() as? GuideStep1Dialog }
        host.tap("go_connect_btn")
        val pen = PenStandIn("C0:FF:EE:00:08:88", "SN88800016", 5)
        // Each round advertises and looks for the nearby_device row; runCatching turns viewOf's
        // error for a missing view into null, so the wait goes on until the row appears, and the
        // row is then clicked.
        manager.await(8000) { host.advertise(pen); runCatching { host.viewOf("nearby_device") }.getOrNull() }.performClick()
        // The connect fragment must be the only child of the activity's primary navigation
        // fragment; single() fails if any other fragment is there.
        val screen = (host.current as FragmentActivity).supportFragmentManager.primaryNavigationFragment!!
            .childFragmentManager.fragments.single() as DeviceConnectionFragment
        // The refusal shows in the fragment's tips dialog, awaited until it is showing.
        val tip = manager.await(8000) { screen.mTipsButtonDialog.takeIf { it.isShowing } }
        assertEquals("Connection failed", tip.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertTrue(!TntManager.getInstance().isBleConnected)
    }
}
