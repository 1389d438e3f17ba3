/*
 * Exercises BleAgentImpl in a session with PenStandIn that begins at the GATT connect, with the
 * licence server set to a LicenceServerStandIn. setUp builds a new SDK and records every
 * BleAgentCallback call as a name with its arguments. connect then adds recordings to the pen and
 * waits for the CONNECTED status. Most tests issue one agent command through reply, which waits
 * for the parsed response, and compare it with the pen's own state or with the commands the pen
 * received. tearDown destroys the agent and clears the SDK singletons so the next test builds new
 * ones.
 */
package app.ble

import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Looper
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import app.agent.DeviceAgent
import app.ble.response.ClearRecordFileRsp
import app.ble.response.CommonSettingsRsp
import app.ble.response.GetLedStatusCompatRsp
import app.ble.response.GetLedStatusRsp
import app.ble.response.GetRecSessionsRsp
import app.ble.response.GetRecTagsRsp
import app.ble.response.NameRsp
import app.ble.response.RecordStartRsp
import app.ble.response.RecordStopRsp
import app.ble.response.StorageRsp
import app.ble.response.SyncRecFileDelRsp
import app.ble.response.SyncRecFileStopRsp
import app.ble2.RecorderApiClient
import callback.BleCallback
import callback.BleError
import com.torsatec.penblesdk.Constants
import com.torsatec.penblesdk.entity.BleFile
import com.torsatec.penblesdk.entity.BluetoothStatus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.BleSdk
import standin.LicenceServerStandIn
import standin.PenStandIn
import sync.FileSyncListener
import java.lang.reflect.Proxy
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * A session of the app's BLE agent against the pen stand-in, behind the licence check (which the
 * licence server stand-in always refuses): each test starts at the GATT connect, the step right
 * after the check. This is also the stand-in's short example.
 */
@RunWith(RobolectricTestRunner::class)
class PenSessionTest {
    private val mac = "C0:FF:EE:00:00:01"
    private val sn = "SN20240001"
    private val token = "bind-token-1"
    private val server = LicenceServerStandIn()
    private val events = CopyOnWriteArrayList<Pair<String, List<Any?>>>()
    private lateinit var agent: BleAgentImpl
    private lateinit var pen: PenStandIn

    @Before
    fun setUp() {
        // The agent's licence requests go to this server's URL.
        PreferencesUtil.getInstance().putString(RecorderApiClient.SERVER_KEY, server.url())
        BluetoothAdapter.getDefaultAdapter().enable()
        val sdk = BleSdk.init(ApplicationProvider.getApplicationContext(), "app-key")
        agent = sdk.bleAgent as BleAgentImpl
        // A dynamic proxy serves as the listener: equals and hashCode answer by identity so the
        // listener registry can compare and store it, and every other call is logged and returns
        // null.
        sdk.agent.addDeviceListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BleAgentCallback::class.java)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args[0]
                "hashCode" -> System.identityHashCode(proxy)
                else -> events.add(method.name to (args?.toList() ?: emptyList())).let { null }
            }
        } as BleAgentCallback)
    }

    @After
    fun tearDown() {
        agent.destroy()
        // Clearing these singletons makes the next setUp's init build new ones.
        BleSdk.instance = null
        DeviceAgent.instance = null
        RecorderApiClient.instance = null
        server.stop()
    }

    /** The pen, and a session with it from the step after the licence check: the GATT connect. */
    private fun connect(port: Int, recordings: Int = 0, setUpPen: (PenStandIn) -> Unit = {}) {
        pen = PenStandIn(mac, sn, port).also(setUpPen)
        // A fixed seed keeps the recording bytes the same on every run.
        val random = Random(7)
        for (i in 1..recordings) {
            // Recording i has 3000 × i bytes, so two recordings hold 3000 + 6000 = 9000 bytes.
            pen.addRecording(1_700_000_000L + i, ByteArray(3000 * i).also { random.nextBytes(it) })
        }
        pen.connectBehindLicenceCheck(agent, token)
        // The second callback argument is the status; this waits until it is CONNECTED.
        await("CONNECTED") { events.firstOrNull { it.first == "btStatusChange" && it.second[1] == BluetoothStatus.CONNECTED } }
    }

    /**
     * Each pass runs queued main-looper work so posted callbacks reach the probe, and the first
     * non-null probe value is returned.
     */
    private fun <T> await(what: String, timeoutMs: Long = 5000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
        // fail always throws, but its Java signature returns nothing, so this throw gives the
        // function a value on every path.
        throw AssertionError()
    }

    /** Runs one agent command and returns the pen's parsed reply. */
    private fun reply(call: (BleCallback, BleError) -> Unit): Any? {
        val got = AtomicReference<Array<Any?>>()
        // The reply is boxed in an array so that even a null reply is a non-null value that ends
        // the wait.
        call(BleCallback { }, BleError { got.set(arrayOf(it)) })
        return await("reply") { got.get() }[0]
    }

    private fun fileList(): List<Long> =
        (reply { cb, rsp -> agent.getFileList(0, cb, rsp) } as GetRecSessionsRsp).fileList.map { (it as BleFile).sessionId }

    @Test
    fun handshakeTimeSyncBatteryAndState() {
        connect(port = 5)
        assertTrue(agent.isConnected)
        assertEquals(7, agent.firmwareVersion)
        assertEquals(token, pen.boundToken)
        // Battery and state are awaited rather than read at once because they may arrive after the
        // CONNECTED status.
        await("battery and state") { if (agent.batteryLevel == 87 && agent.statusFlag) true else null }
        // Only checks that these commands were sent, in any order.
        assertTrue(pen.commands.containsAll(listOf(1, 4, 9, 3)))
    }

    @Test
    fun olderPortReadsTheBatteryServiceThenListsRecordings() {
        // The pen holds 64 before the connect, and the level is read right after CONNECTED without
        // waiting.
        connect(port = 4, recordings = 2) { it.battery = 64 }
        assertEquals(64, agent.batteryLevel)
        assertEquals(pen.sessionIds(), fileList())
        // A change on the pen after the connect must reach the agent as a notification.
        pen.setBattery(63)
        await("battery notify") { if (agent.batteryLevel == 63) true else null }
    }

    @Test
    fun encryptedSessionDropsAReplayedFrame() {
        val user = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val signer = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        // Signs the serial number's bytes with the signer's private key; the pen gets the matching
        // public key through setUpPen.
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(signer.private); update(sn.toByteArray()); sign()
        }
        agent.bleOperation.putFlutterData("userRSAPublicKey", Base64.encodeToString(user.public.encoded, Base64.NO_WRAP))
        agent.bleOperation.putFlutterData("userRSAPrivateKey", Base64.encodeToString(user.private.encoded, Base64.NO_WRAP))
        agent.bleOperation.putFlutterData("snSignature", Base64.encodeToString(signature, Base64.NO_WRAP))
        connect(port = 20) { it.signerKey = signer.public }
        // A session key is present only once the encrypted handshake has gone through.
        assertNotNull(agent.bleOperation.sessionKey)
        assertTrue(pen.commands.containsAll(listOf(65041, 65042, 1, 4)))
        pen.pressRecordButton()
        await("record start") { events.firstOrNull { it.first == "deviceOpRecordStart" } }
        // Resending the last frame must not raise a second record-start event.
        pen.replayLastFrame()
        // The sleep and the idle give a replayed frame time to produce any callback before the
        // count.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, events.count { it.first == "deviceOpRecordStart" })
        // a frame that can't be decrypted is dropped too, and the session goes on
        val garbled = BluetoothGattCharacteristic(BleUuids.WRITE_CHAR_UUID, 0, 0).apply { value = byteArrayOf(1, 2, 3) }
        agent.bleOperation.gattCallback.onCharacteristicChanged(agent.bleOperation.gatt, garbled)
        // A later command still gets its reply, so the bad frame did not end the session.
        assertTrue(reply { cb, rsp -> agent.getStorage(cb, rsp) } is StorageRsp)
    }

    @Test
    fun fileListShowsThePensRecordings() {
        connect(port = 5, recordings = 3)
        assertEquals(pen.sessionIds(), fileList())
    }

    @Test
    fun syncedFileArrivesByteForByteAfterAGap() {
        connect(port = 5, recordings = 3)
        val recording = pen.recordings.values.last()
        val received = ByteArray(recording.bytes.size)
        // gapOnce makes the pen leave out part of the transfer once.
        pen.gapOnce = true
        val tail = reply { cb, rsp ->
            agent.syncFile(recording.sessionId, 0, recording.bytes.size.toLong(), cb, null, rsp, object : FileSyncListener {
                // Copying by position puts bytes that are sent again after the gap in their place
                // instead of appending them.
                override fun onData(payload: ByteArray, position: Long) = System.arraycopy(payload, 0, received, position.toInt(), payload.size)
                override fun onError(code: Int) = fail("error $code")
            })
        }
        // reply returns the final response, and the byte comparison below shows the copy is
        // complete.
        assertNotNull(tail)
        assertArrayEquals(recording.bytes, received)
        assertEquals(2, pen.commands.count { it == 28 })
        assertTrue(pen.commands.contains(30))
    }

    @Test
    fun stopSyncEndsTheTransfer() {
        connect(port = 5, recordings = 3)
        val recording = pen.recordings.values.last()
        var bytes = 0
        // A length of 0 and null callbacks are passed, and only the data listener is watched here.
        agent.syncFile(recording.sessionId, 0, 0, null, null, null, object : FileSyncListener {
            override fun onData(payload: ByteArray, position: Long) { bytes += payload.size }
            override fun onError(code: Int) {}
        })
        // Waits for the first bytes so that the stop comes mid-transfer.
        await("data") { if (bytes > 0) true else null }
        assertTrue(reply { cb, rsp -> agent.stopSyncFile(cb, rsp) } is SyncRecFileStopRsp)
        val stoppedAt = bytes
        // The 200 ms sleep lets bytes already in flight arrive, and at most 400 may follow the
        // stop reply.
        Thread.sleep(200)
        assertTrue(stoppedAt < recording.bytes.size && bytes - stoppedAt <= 400)
    }

    @Test
    fun deleteRemovesTheRecordingFromThePen() {
        connect(port = 5, recordings = 2)
        val sessionId = pen.sessionIds().first()
        // setTimeout is the agent call that answers with SyncRecFileDelRsp; with status 0 both the
        // file list and the pen lose the recording.
        assertEquals(0, (reply { cb, rsp -> agent.setTimeout(sessionId, cb, rsp) } as SyncRecFileDelRsp).status)
        assertFalse(fileList().contains(sessionId))
        assertEquals(1, pen.sessionIds().size)
    }

    @Test
    fun clearAllEmptiesThePen() {
        connect(port = 5, recordings = 2)
        assertEquals(0, (reply { cb, rsp -> agent.clearAllFiles(cb, rsp) } as ClearRecordFileRsp).status)
        assertTrue(fileList().isEmpty())
    }

    @Test
    fun settingWrittenReadsBack() {
        connect(port = 5)
        reply { cb, rsp -> agent.setMicGain(5, cb, rsp) }
        assertEquals(5L, (reply { cb, rsp -> agent.getMicGain(cb, rsp) } as CommonSettingsRsp).value)
        // The write also updates the agent's cached device, not only the pen.
        assertEquals(5, agent.bleDevice.micGain)
    }

    @Test
    fun nameWrittenReadsBack() {
        connect(port = 5)
        assertEquals("Desk pen", (reply { cb, rsp -> agent.setName("Desk pen", cb, rsp) } as NameRsp).name)
        assertEquals("Desk pen", (reply { cb, rsp -> agent.readName(cb, rsp) } as NameRsp).name)
    }

    @Test
    fun ledSwitchesOff() {
        connect(port = 5)
        // Setting answers with GetLedStatusRsp while reading answers with GetLedStatusCompatRsp;
        // both must report off.
        assertFalse((reply { cb, rsp -> agent.setLedState(false, cb, rsp) } as GetLedStatusRsp).isOn)
        assertFalse((reply { cb, rsp -> agent.getLedState(cb, rsp) } as GetLedStatusCompatRsp).isOn)
    }

    @Test
    fun storageCountsTheRecordings() {
        connect(port = 5, recordings = 2)
        val storage = reply { cb, rsp -> agent.getStorage(cb, rsp) } as StorageRsp
        // Free space is the total less 9000, the bytes of the two recordings.
        assertEquals(storage.total - 9000, storage.free)
    }

    @Test
    fun recordingStartStopAndItsTags() {
        connect(port = 5)
        val start = reply { cb, rsp -> agent.startRecord(1, cb, rsp) } as RecordStartRsp
        assertEquals(0, start.status)
        // A tag of type 2 is marked on the pen during the recording, and the sleep lets it
        // register before the stop.
        pen.markTag(2)
        Thread.sleep(100)
        val stop = reply { cb, rsp -> agent.stopRecord(1, cb, rsp) } as RecordStopRsp
        assertEquals(start.sessionId, stop.sessionId)
        // The stop reply's size matches the bytes the pen stored for that session.
        assertEquals(pen.recordings[stop.sessionId]!!.bytes.size.toLong(), stop.fileSize)
        val tags = reply { cb, rsp -> agent.getRecordTags(stop.sessionId.toInt(), 1, 0, cb, rsp) } as GetRecTagsRsp
        assertEquals(listOf(2), tags.tags.map { it.type })
        // After the read, the pen's own copy of the recording holds no tags.
        assertTrue(pen.recordings[stop.sessionId]!!.tags.isEmpty())
    }

    @Test
    fun aLinkLostWithError133IsReportedAsLost() {
        connect(port = 5)
        // dropLink with 133 must be reported as a disconnect through btStatusChange.
        pen.dropLink(133)
        await("DISCONNECTED") { events.firstOrNull { it.first == "btStatusChange" && it.second[1] == BluetoothStatus.DISCONNECTED } }
    }

    @Test
    fun refusedLicenceCheckEndsTheAttempt() {
        // attach alone, without connectBehindLicenceCheck, so the agent's own licence check goes
        // to the server, which refuses it.
        pen = PenStandIn(mac, sn, 5).attach()
        agent.connect(pen.device(), token, null, null, 10000, 30000, false)
        val fail = await("bleConnectFail") { events.firstOrNull { it.first == "bleConnectFail" } }
        // The failure reason is the second argument of bleConnectFail.
        assertEquals(Constants.ConnectBleFailed.APP_KEY_NOT_MATCH, fail.second[1])
        assertTrue(server.refused.get() > 0)
        // After the refusal, no GATT was opened on the device.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).bluetoothGatts.isEmpty())
    }

    @Test
    fun requestThePenNeverAcknowledgesExpires() {
        connect(port = 5)
        // stalled makes the pen acknowledge nothing.
        pen.stalled = true
        val sent = AtomicReference<Boolean>()
        agent.getStorage({ sent.set(it) }, null)
        // the loop looks at the age of the request in flight when another one waits behind it
        agent.readName(null, null)
        // The callback's false marks the request that expired, and await allows up to 3 s.
        assertEquals(false, await("expiry", 3000) { sent.get() })
    }
}
