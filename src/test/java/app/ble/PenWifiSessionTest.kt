/*
 * Tests the Wi-Fi fast transfer of WifiAgentImpl, and the firmware push over BLE and over Wi-Fi,
 * against PenStandIn and its wifi side. setUp clears the SDK singletons, builds a new SDK and
 * records both BLE and Wi-Fi listener calls into one events list, with Wi-Fi calls prefixed
 * "wifi.". joinWifi first connects over BLE, then asks the pen to open its access point, then
 * joins it and waits for clientConnected. reply and result wait for a BLE or a Wi-Fi answer.
 * tearDown drops the Wi-Fi link, shuts down the pen's Wi-Fi side if a pen was made, and clears the
 * singletons.
 */
package app.ble

import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import app.agent.DeviceAgent
import app.ble.response.StatusRsp
import app.ble2.OtaPushHelper
import app.ble2.RecorderApiClient
import callback.BleCallback
import callback.BleError
import callback.DeviceCallback
import callback.SyncCallback
import com.torsatec.penblesdk.Constants
import com.torsatec.penblesdk.entity.BleFile
import com.torsatec.penblesdk.entity.BluetoothStatus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import reply.DeviceInfoResponse
import reply.FileContentReply
import reply.FileDeleteReply
import reply.FileStatusReply
import reply.FileSyncStopReply
import sdk.BleSdk
import standin.LicenceServerStandIn
import standin.PenStandIn
import wifi.DeviceListener
import wifi.WifiAgentImpl
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.security.KeyPairGenerator
import java.time.Duration
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * The Wi-Fi fast transfer and the firmware update of the app's agents against the pen stand-in,
 * behind the licence check (which the licence server stand-in always refuses): each test starts
 * at the GATT connect, and the Wi-Fi link at the network join. This is also the Wi-Fi stand-in's
 * short example.
 */
@RunWith(RobolectricTestRunner::class)
class PenWifiSessionTest {
    private val sn = "SN20240002"
    private val token = "bind-token-2"
    private val server = LicenceServerStandIn()
    private val events = CopyOnWriteArrayList<Pair<String, List<Any?>>>()
    private lateinit var agent: BleAgentImpl
    private lateinit var wifi: WifiAgentImpl
    private lateinit var pen: PenStandIn

    @Before
    fun setUp() {
        PreferencesUtil.getInstance().putString(RecorderApiClient.SERVER_KEY, server.url())
        BluetoothAdapter.getDefaultAdapter().enable()
        // an SDK made by an earlier run (the app's start makes one) holds that run's context
        BleSdk.instance = null
        DeviceAgent.instance = null
        val sdk = BleSdk.init(ApplicationProvider.getApplicationContext(), "app-key")
        agent = sdk.bleAgent as BleAgentImpl
        wifi = sdk.agent.wifiManager as WifiAgentImpl
        sdk.agent.addDeviceListener(recorder(BleAgentCallback::class.java, ""))
        sdk.agent.addWifiListener(recorder(DeviceListener::class.java, "wifi."))
    }

    /** The pen, and a BLE session with it from the step after the licence check: the GATT connect. */
    private fun connect(port: Int = 5) {
        pen = PenStandIn("C0:FF:EE:00:00:02", sn, port)
        val random = Random(7)
        for (i in 1..3) {
            // Recording i holds 5000 × i random bytes from a fixed seed, so the three hold 5000,
            // 10000 and 15000 bytes.
            pen.addRecording(1_700_000_000L + i, ByteArray(5000 * i).also { random.nextBytes(it) })
        }
        pen.connectBehindLicenceCheck(agent, token)
        await("CONNECTED") { events.firstOrNull { it.first == "btStatusChange" && it.second[1] == BluetoothStatus.CONNECTED } }
    }

    @After
    fun tearDown() {
        wifi.wifiDisconnected()
        // A test that fails before connect never sets pen, and reading the lateinit would throw.
        if (::pen.isInitialized) {
            pen.wifi.shutdown()
        }
        agent.destroy()
        BleSdk.instance = null
        DeviceAgent.instance = null
        RecorderApiClient.instance = null
        server.stop()
    }

    /**
     * One proxy maker serves both listener interfaces, and the prefix tells their events apart in
     * the shared list; equals and hashCode answer by identity so each registry can store and
     * compare the proxy.
     */
    private fun <T> recorder(type: Class<T>, prefix: String): T = type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "equals" -> proxy === args[0]
            "hashCode" -> System.identityHashCode(proxy)
            else -> events.add(prefix + method.name to (args?.toList() ?: emptyList())).let { null }
        }
    })

    /**
     * Returns the first event of that name, or null so that await keeps waiting.
     */
    private fun event(name: String) = events.firstOrNull { it.first == name }

    private fun <T> await(what: String, timeoutMs: Long = 5000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
        throw AssertionError()
    }

    private fun reply(call: (BleCallback, BleError) -> Unit): Any? {
        val got = AtomicReference<Array<Any?>>()
        call(BleCallback { }, BleError { got.set(arrayOf(it)) })
        return await("reply") { got.get() }[0]
    }

    /**
     * Like reply, but for Wi-Fi calls that answer through a single SyncCallback; boxing lets a
     * null answer still end the wait.
     */
    private fun result(call: (SyncCallback) -> Unit): Any? {
        val got = AtomicReference<Array<Any?>>()
        call(SyncCallback { got.set(arrayOf(it)) })
        return await("result") { got.get() }[0]
    }

    /** The app asks the pen over BLE to open its access point, then joins it (behind the licence check). */
    private fun joinWifi(asSerialNumber: String = sn, port: Int = 5) {
        connect(port)
        assertEquals(0, (reply { cb, rsp -> agent.setWifiMode(true, cb, rsp) } as StatusRsp).status)
        // 70000 is passed with the join; helloWithAnotherPensTokenIsRefused later idles 70 s of
        // main-looper time before it expects TIME_OUT.
        pen.wifi.connectBehindLicenceCheck(wifi, asSerialNumber, token, 70000)
        // A join under another serial number is refused, so clientConnected is awaited only for
        // this pen's own number.
        if (asSerialNumber == sn) {
            await("clientConnected") { event("wifi.clientConnected") }
        }
    }

    /**
     * setFlag(0, false) answers with the list of BleFile entries on the pen.
     */
    private fun wifiList(): List<Long> = (result { wifi.setFlag(0, false, it) } as List<*>).map { (it as BleFile).sessionId }

    /**
     * The image is written into the app's files dir with seed 3, so two calls with the same size
     * write the same bytes.
     */
    private fun firmware(size: Int) = File(ApplicationProvider.getApplicationContext<android.content.Context>().filesDir, "firmware.bin")
        .apply { writeBytes(ByteArray(size).also { Random(3).nextBytes(it) }) }

    /**
     * The outcome is either "finished" or the OtaPushError passed to otaPushError, and up to 20 s
     * are allowed.
     */
    private fun otaPush(image: File): Any = AtomicReference<Any>().let { outcome ->
        agent.startOtaPush(image.path, "V13", "update", 0, object : DeviceCallback {
            override fun otaPushFinish() = outcome.set("finished")
            override fun otaPushError(error: Constants.OtaPushError) = outcome.set(error)
        })
        await("OTA outcome", 20000) { outcome.get() }
    }

    @Test
    fun helloHandshakeHeartbeatAndDeviceInfo() {
        joinWifi()
        assertTrue(wifi.isEnabled)
        // wifi.size matches the port the pen was built with: 5 here, 20 in the encrypted test.
        assertEquals(5, wifi.size)
        // The battery event carries false, 87 and 3700 + 87 × 5 = 4135.
        assertEquals(listOf(false, 87, 3700 + 87 * 5), await("battery") { event("wifi.batteryLevelUpdate") }.second)
        await("pong") { if (pen.wifi.messages.contains(3)) true else null }
        // setCallback answers with a DeviceInfoResponse whose payload starts with the serial
        // number's bytes.
        val info = result { wifi.setCallback(it) } as DeviceInfoResponse
        assertEquals(sn, String(info.payload, 0, sn.length))
    }

    @Test
    fun fileListOverWifiShowsThePensRecordings() {
        joinWifi()
        assertEquals(pen.sessionIds(), wifiList())
    }

    @Test
    fun encryptedWifiSessionListsThePensRecordings() {
        val user = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        agent.bleOperation.putFlutterData("userRSAPublicKey", Base64.encodeToString(user.public.encoded, Base64.NO_WRAP))
        agent.bleOperation.putFlutterData("userRSAPrivateKey", Base64.encodeToString(user.private.encoded, Base64.NO_WRAP))
        agent.bleOperation.putFlutterData("snSignature", Base64.encodeToString(ByteArray(256), Base64.NO_WRAP))
        // With port 20 and the keys stored above, the Wi-Fi listing must still match the pen's.
        joinWifi(port = 20)
        assertEquals(20, wifi.size)
        assertEquals(pen.sessionIds(), wifiList())
    }

    @Test
    fun fileSyncedOverWifiArrivesByteForByte() {
        joinWifi()
        val recording = pen.recordings.values.last()
        val received = ByteArrayOutputStream()
        val status = AtomicReference<Any>()
        val last = AtomicReference<FileContentReply>()
        // Parts are written in arrival order; the part marked final ends the wait, and the status
        // callback gets a FileStatusReply.
        wifi.setRange(recording.sessionId, 0, 0, 0, { status.set(it) }) {
            (it as FileContentReply).let { part -> received.write(part.payload); if (part.isFinal) last.set(part) }
        }
        await("last part") { last.get() }
        assertEquals(0, (status.get() as FileStatusReply).status)
        assertArrayEquals(recording.bytes, received.toByteArray())
    }

    @Test
    fun stopEndsTheWifiTransfer() {
        joinWifi()
        // A 2,000,000-byte recording is long enough for the stop to land mid-transfer.
        val recording = pen.addRecording(1_700_000_100L, ByteArray(2_000_000))
        var bytes = 0
        wifi.setRange(recording.sessionId, 0, 0, 0, null) { bytes += (it as FileContentReply).payload.size }
        await("data") { if (bytes > 0) true else null }
        // setInterval is the call that stops the transfer, and it answers with a
        // FileSyncStopReply.
        assertEquals(0, (result { wifi.setInterval(recording.sessionId, 0, it) } as FileSyncStopReply).status)
        val stoppedAt = bytes
        Thread.sleep(200)
        // At most 2048 bytes may arrive in the 200 ms after the stop.
        assertTrue(stoppedAt < recording.bytes.size && bytes - stoppedAt <= 2048)
    }

    @Test
    fun deleteOverWifiLeavesThePensList() {
        joinWifi()
        val sessionId = pen.sessionIds().first()
        // setIntervalTimeout deletes the recording, and the pen's three recordings become two.
        assertEquals(0, (result { wifi.setIntervalTimeout(sessionId, 0, it) } as FileDeleteReply).status)
        assertFalse(wifiList().contains(sessionId))
        assertEquals(2, pen.sessionIds().size)
    }

    @Test
    fun closingWifiSwitchesBackToBluetooth() {
        joinWifi()
        assertEquals(0, (reply { cb, rsp -> agent.setWifiMode(false, cb, rsp) } as StatusRsp).status)
        // Closing Wi-Fi over BLE first reports the switch to BT mode and then the Wi-Fi
        // disconnect, while BLE stays connected.
        await("deviceSwitchBtMode") { event("wifi.deviceSwitchBtMode") }
        await("wifiDisconnected") { event("wifi.wifiDisconnected") }
        assertFalse(wifi.isEnabled)
        assertTrue(agent.isConnected)
    }

    @Test
    fun wifiTurnedOffAndOnJoinsThePenAgain() {
        joinWifi()
        // The system broadcasts of Wi-Fi off and then on are sent through the app context.
        for (state in listOf(WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_ENABLED)) {
            ApplicationProvider.getApplicationContext<android.content.Context>()
                .sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state))
        }
        await("wifiDisconnected") { event("wifi.wifiDisconnected") }
        // Clearing the events keeps the earlier clientConnected from satisfying the wait below.
        events.clear()
        pen.wifi.connectBehindLicenceCheck(wifi, sn, token, 70000)
        await("clientConnected") { event("wifi.clientConnected") }
    }

    @Test
    fun helloWithAnotherPensTokenIsRefused() {
        joinWifi(asSerialNumber = "SN-OTHER-PEN")
        // The hello still arrives, as wifi.size shows, before the refusal.
        await("hello") { if (wifi.size == 5) true else null }
        // The sleep lets the join's work settle, and idleFor then runs 70 s of main-looper time at
        // once.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70))
        assertEquals(Constants.ConnectWifiFailed.TIME_OUT, await("wifiConnectFail") { event("wifi.wifiConnectFail") }.second[0])
        assertFalse(pen.wifi.messages.contains(1))
        assertNull(event("wifi.clientConnected"))
    }

    @Test
    fun lostHeartbeatEndsTheSession() {
        joinWifi()
        // linkStalled stalls the pen's side of the link, and the lost heartbeat must end the
        // session.
        pen.wifi.linkStalled = true
        await("clientDisconnect") { event("wifi.clientDisconnect") }
        assertFalse(wifi.isEnabled)
    }

    @Test
    fun firmwareOverBleIsReceivedWhole() {
        connect()
        // A 2000-byte image is pushed over BLE and must arrive identical.
        val image = firmware(2000)
        assertEquals("finished", otaPush(image))
        assertArrayEquals(image.readBytes(), pen.wifi.installed)
    }

    @Test
    fun updateRefusedWhileRecordingIsReportedThroughItsCallback() {
        connect()
        // A recording is started first, so the push must fail through otaPushError with nothing
        // installed.
        reply { cb, rsp -> agent.startRecord(1, cb, rsp) }
        assertEquals(Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_RECORDING, otaPush(firmware(2000)))
        assertNull(pen.wifi.installed)
    }

    @Test
    fun firmwareOverWifiIsReceivedWhole() {
        joinWifi()
        val image = firmware(6000)
        // prepareFile loads the image into OtaPushHelper before wifi.connect starts the push with
        // "V13".
        assertTrue(OtaPushHelper.getInstance().prepareFile(image.path))
        wifi.connect(sn, "V13", 0, null)
        // Waits for an onOTAProgress event whose first argument is 100.0.
        await("progress") { events.firstOrNull { it.first == "wifi.onOTAProgress" && it.second[0] == 100.0 } }
        assertArrayEquals(image.readBytes(), await("image") { pen.wifi.installed })
        // otaStatus must read 0 after the install.
        assertEquals(0, pen.wifi.otaStatus)
    }
}
