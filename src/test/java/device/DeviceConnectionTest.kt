package device

import ai.albeto.android.albeto.anew.flutter.device.FlutterDeviceManager
import ai.albeto.android.albeto.anew.pages.device.connect.DeviceConnectionViewModel
import ai.albeto.android.albeto.base.ui.AppViewModelFactory
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectBleFailed
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import android.bluetooth.BluetoothAdapter
import app.agent.DeviceAgent
import app.ble2.RecorderApiClient
import host.AppHost
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import s.DeviceConnectionEvent
import s.DeviceViewAction
import sdk.BleSdk
import standin.PenStandIn

/** The connect screen's model: a pen found by the scan, picked, and its connect refused by the licence check. */
@RunWith(RobolectricTestRunner::class)
class DeviceConnectionTest {
    private val host = AppHost()

    @After
    fun tearDown() {
        host.closePenSession()
    }

    @Test
    fun aPickedPenEndsInTheRefusedLicenceCheck() {
        BleSdk.instance = null
        DeviceAgent.instance = null
        RecorderApiClient.instance = null
        FlutterDeviceManager.configMethodChannel(FlutterEngineCache.getInstance().get("albeto_flutter_engine_id")!!)
        TntManager.bleSdk = BleSdk.instance
        RecorderManager.init()
        BluetoothAdapter.getDefaultAdapter().enable()
        val model = AppViewModelFactory.create(DeviceConnectionViewModel::class.java)
        model.onStart()
        model.onDispatch(DeviceViewAction.StartScan)
        val pen = PenStandIn("C0:FF:EE:00:08:88", "SN88800016", 5)
        val end = System.currentTimeMillis() + 8000
        while (model.state.value!!.deviceList.isEmpty() && System.currentTimeMillis() < end) {
            host.advertise(pen)
            host.idle(200)
        }
        val found = model.state.value!!.deviceList.single()
        model.onDispatch(DeviceViewAction.BindDevice(found))
        val failed = manager.await(8000) { model.events.value as? DeviceConnectionEvent.ConnectFailed }
        assertEquals(CHConnectBleFailed.CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH, failed.type)
        assertTrue(!TntManager.getInstance().isBleConnected)
        model.onStop()
    }
}
