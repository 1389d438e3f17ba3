/*
 * Drives the albeto.flutter/device method channel the way Dart does, through the host's call and
 * send, and checks both the direct replies and the listener/<name> events the native side sends
 * back to Dart. Most tests first open a bound pen session, then call channel methods and read
 * their events in order with event(). event() moves the seen cursor past each match, so repeated
 * events with one name are read one at a time. Setup gives each test a new pen SDK, and teardown
 * closes the session and stops the licence server. Replies come back as text such as "success
 * true", "error <code> <message>" or "notImplemented".
 */
package ai.albeto.android.albeto.anew.flutter.device

import host.AppHost
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PenStandIn

/** The Dart side's jobs on the device channel, against the pen stand-in (behind the licence check). */
@RunWith(RobolectricTestRunner::class)
class FlutterDeviceChannelTest {
    /**
     * JUnit 4 makes a new test-class instance for each test method, so each test gets its own
     * AppHost and seen starts at 0 in each test.
     */
    private val host = AppHost()
    /**
     * The pen each test talks to; its mac, serial number and port version 5 are what the scan test
     * expects back in onBleScan.
     */
    private val pen = PenStandIn("C0:FF:EE:00:00:03", "SN20240003", 5)
    /**
     * Index in the host's sent-to-Dart list of the first message event() has not yet looked at;
     * only event() moves it, and noEvent only reads it.
     */
    private var seen = 0

    @Before
    fun setUp() {
        // a fresh SDK for this app instance, as a cold start has
        host.newPenSdk()
    }

    @After
    fun tearDown() {
        // JUnit runs this even when a test fails, so a session or licence server one test leaves
        // open does not reach the next.
        host.closePenSession()
        host.licenceServer.stop()
    }

    /**
     * Fails the test at once unless the host opens a session to the pen with this bind token.
     */
    private fun open() = assertTrue(host.openPenSession(pen, "bind-token-3"))

    /**
     * Sends one method on the device channel and returns the reply as text, e.g. "success true",
     * "error -1 device not connected" or "notImplemented".
     */
    private fun call(method: String, args: Map<String, Any?>? = null) = host.call("albeto.flutter/device", method, args)

    /** The next listener/<name> event Dart got, after those already looked at. */
    private fun event(name: String): String {
        // Polls for up to 5 seconds, letting the host run for 20 ms between checks so that queued
        // work can post its events.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            val sent = host.messenger.getSentToDart()
            // Matches only messages after seen, and only by the full prefix of channel,
            // listener/name and a space, so onDeviceName never matches a longer event name. E.g.
            // with 5 messages and seen = 3, a match at index 4 sets seen to 5 and returns the
            // payload after the prefix.
            val at = (seen until sent.size).firstOrNull { sent[it].startsWith("albeto.flutter/device listener/$name ") }
            if (at != null) {
                seen = at + 1
                return sent[at].substringAfter("listener/$name ")
            }
            host.idle(20)
        }
        // fail() always throws, but Kotlin types it as returning Unit; the throw that follows lets
        // the function type-check as returning String.
        fail("no listener/$name")
        throw AssertionError()
    }

    /**
     * Checks only what has been sent so far, without waiting and without moving seen, and it
     * matches with contains rather than event()'s prefix.
     */
    private fun noEvent(name: String) = assertTrue(host.messenger.getSentToDart().drop(seen).none { it.contains("listener/$name ") })

    @Test
    fun scanListsTheAdvertisingPen() {
        assertEquals("success true", call("startScan"))
        host.advertise(pen)
        // onBleScan carries a JSON array of found pens; the advertising pen is its first entry.
        val found = org.json.JSONArray(event("onBleScan")).getJSONObject(0)
        assertEquals(pen.mac, found.getString("mac"))
        assertEquals("SN20240003", found.getString("sn"))
        assertEquals(5, found.getInt("portVersion"))
        assertEquals("success true", call("stopScan"))
    }

    @Test
    fun connectEndsInTheRefusedLicenceCheck() {
        pen.attach()
        // connect's arguments as Dart sends them, including the key pair and the signature checked
        // further down.
        val device = mapOf("mac" to pen.mac, "sn" to pen.serialNumber, "portVersion" to 5, "bindToken" to "t",
            "userRSAPublicKey" to "pub", "userRSAPrivateKey" to "priv", "snSignature" to "sig")
        assertEquals("success true", call("connect", device))
        val stages = mutableListOf<String>()
        // Collects connect stages in order until one contains connect_fail; if none comes, event()
        // fails after its 5 seconds.
        do stages.add(event("onDeviceConnectStage")) while (!stages.last().contains("connect_fail"))
        assertTrue(stages.any { it.contains("\"stage\":\"start\"") })
        // the attempt is cleared before the failure is reported, so it names no serial number
        assertEquals("{\"sn\":\"\",\"stage\":\"connect_fail\",\"detail\":\"APP_KEY_NOT_MATCH\"}", stages.last())
        // The signature passed to connect stays in the BLE agent's Flutter data even though the
        // attempt failed.
        assertEquals("sig", FlutterDeviceManager.getBleAgent().bleOperation.getFlutterData("snSignature"))
        // At least one request reached the licence server and was refused.
        assertTrue(host.licenceServer.refused.get() > 0)
    }

    @Test
    fun settingsWrittenReadBackThroughTheirEvents() {
        open()
        // Each pair is a set/get suffix and the one event that both setX and getX report through,
        // so each loop pass reads two events, both {"value":1}.
        for ((name, event) in listOf("MicGain" to "onMicGain", "VPUGain" to "onVPUGain", "VPUCLKState" to "onVPUCLKState",
            "BatteryMode" to "onBatteryMode", "AutoPowerOff" to "onAutoPowerOff", "RawWaveEnabled" to "onRawWaveEnabled",
            "FindMyState" to "onFindMyState")) {
            assertEquals("success true", call("set$name", mapOf("value" to 1)))
            assertEquals("{\"value\":1}", event(event))
            assertEquals("success true", call("get$name"))
            assertEquals("{\"value\":1}", event(event))
        }
        // This setting reports through separate set and received events, and as a boolean: value 1
        // comes back as true.
        call("setSyncInIdleState", mapOf("value" to 1))
        assertEquals("{\"value\":true}", event("onSyncInIdleStateSet"))
        call("getSyncInIdleState")
        assertEquals("{\"value\":true}", event("onSyncInIdleStateReceived"))
        // After resetFindmy reports result 0, the find-my state reads 0, although the loop above
        // set it to 1.
        call("resetFindmy")
        assertEquals("{\"result\":0}", event("onResetFindmy"))
        call("getFindMyState")
        assertEquals("{\"value\":0}", event("onFindMyState"))
    }

    @Test
    fun nameAndLedReadBackThenDisconnect() {
        open()
        call("setDeviceName", mapOf("name" to "Desk pen"))
        // setDeviceName also reports onDeviceName, so two events with the new name are read: one
        // for the set, one for the get.
        call("getDeviceName")
        assertEquals("{\"bleName\":\"Desk pen\"}", event("onDeviceName"))
        assertEquals("{\"bleName\":\"Desk pen\"}", event("onDeviceName"))
        call("setLedState", mapOf("value" to 1))
        assertEquals("{\"value\":1}", event("onLedState"))
        assertFalse(pen.ledOn)
        call("getLedState")
        assertEquals("{\"value\":1}", event("onLedState"))
        assertEquals("success true", call("disconnect"))
        assertTrue(event("onDeviceConnectStage").contains("\"stage\":\"disconnected\""))
        // Once disconnected, a getter replies with error -1 at once.
        assertEquals("error -1 device not connected", call("getLedState"))
    }

    @Test
    fun pushesArriveWholeAtThePen() {
        open()
        // A token of 237 characters ("Bearer " plus 230), which the pen must hold byte for byte.
        val token = "Bearer " + "x".repeat(230)
        assertEquals("success true", call("sendHttpToken", mapOf("token" to token)))
        // appFiles is keyed by file type; the token is stored under APP_FILE_HTTP_TOKEN.
        assertEquals(token, String(pen.appFiles[FlutterDeviceManager.APP_FILE_HTTP_TOKEN]!!))
        assertEquals("{\"status\":0,\"msg\":\"success\"}", event("onSendHttpToken"))
        call("sendFindMyToken", mapOf("token" to "find-my-token"))
        assertEquals("find-my-token", String(pen.appFiles[FlutterDeviceManager.APP_FILE_FIND_MY_TOKEN]!!))
        assertEquals("{\"status\":0,\"msg\":\"success\"}", event("onSendFindMyToken"))
        // 1000 bytes counting 0, 1, 2, ... and wrapping through toByte, so byte 200 is -56; a
        // shifted or dropped chunk would fail contentEquals.
        val file = ByteArray(1000) { it.toByte() }
        call("sendSyncFile", mapOf("type" to 5, "data" to file))
        assertTrue(file.contentEquals(pen.appFiles[5]))
        // The event echoes the file type 5 as its data.
        assertEquals("{\"status\":0,\"msg\":\"success\",\"data\":5}", event("sendSyncFileInd"))
    }

    @Test
    fun chunkedPushStopsAtARangePastItsEnd() {
        open()
        // The pen asks for a byte range beyond the token's end, and the push must stop there.
        pen.askPastEnd = true
        // The call is still accepted with success true, although the transfer then stops.
        assertEquals("success true", call("sendHttpToken", mapOf("token" to "t".repeat(150))))
        // Command 117 never reaches the pen, nothing is stored under the token's file type and no
        // completion event is sent.
        assertFalse(pen.commands.contains(117))
        assertNull(pen.appFiles[FlutterDeviceManager.APP_FILE_HTTP_TOKEN])
        noEvent("onSendHttpToken")
    }

    @Test
    fun syncInIdleWifiConfigs() {
        open()
        // Slot 2 gets an SSID and a password; the read-back below also reports encryption 3, which
        // was not passed in.
        call("setSyncInIdleWifiConfig", mapOf("index" to 2, "ssid" to "Office", "password" to "secret12"))
        assertEquals("{\"status\":0}", event("onSyncInIdleWifiConfigSet"))
        call("getSyncInIdleWifiConfig", mapOf("index" to 2))
        assertEquals("{\"ssid\":\"Office\",\"password\":\"secret12\",\"encryption\":3}", event("onSyncInIdleWifiConfigReceived"))
        call("getSyncInIdleWifiList")
        // The list gives each slot's index and SSID only, not its password.
        assertEquals("{\"list\":[{\"index\":2,\"ssid\":\"Office\"}]}", event("onSyncInIdleWifiListReceived"))
        call("testSyncInIdleWifi", mapOf("index" to 2))
        assertEquals("{\"value\":0}", event("onSyncInIdleWifiTestStarted"))
        // Deletion takes a list of slot indexes; after slot 2 is deleted the pen holds no configs.
        call("deleteSyncInIdleWifiConfig", mapOf("indexes" to listOf(2)))
        assertEquals("{\"value\":true}", event("onDeleteSyncInIdleWifiConfig"))
        assertTrue(pen.wifiConfigs.isEmpty())
    }

    @Test
    fun filesStorageAndTheWifiSideWithoutALink() {
        // Three 4000-byte recordings with session ids 1_700_000_001 to 1_700_000_003.
        for (i in 1..3) pen.addRecording(1_700_000_000L + i, ByteArray(4000))
        open()
        assertEquals("success true", call("deleteFile", mapOf("sessionId" to 1_700_000_001L)))
        event("onDeleteFile")
        assertFalse(pen.sessionIds().contains(1_700_000_001L))
        call("getDeviceStorage")
        // After one is deleted, two recordings of 4000 bytes remain, so free space is storageTotal
        // minus 8000.
        assertEquals(pen.storageTotal - 8000, JSONObject(event("onDeviceStorage")).getLong("free"))
        assertEquals("success true", call("stopSyncFile"))
        event("onStopSyncFile")
        assertEquals("success true", call("clearAllFile"))
        event("onClearAllFile")
        assertTrue(pen.sessionIds().isEmpty())
        // no Wi-Fi link to the pen: nothing is sent, and no event
        assertEquals("success false", call("deleteWiFiFile", mapOf("sessionId" to 1L, "scene" to 1)))
        assertEquals("success false", call("stopSyncWiFiFile", mapOf("sessionId" to 1L, "scene" to 1)))
        noEvent("onDeleteWiFiFile")
    }

    @Test
    fun recordStartStopAndItsTags() {
        open()
        call("startRecord")
        val start = JSONObject(event("onRecordState"))
        assertEquals(FlutterDeviceManager.RECORD_START, start.getInt("action"))
        // pen.current is the recording under way; it is null again after stop.
        assertNotNull(pen.current)
        pen.markTag(2)
        call("stopRecord")
        val stop = JSONObject(event("onRecordState"))
        assertEquals(FlutterDeviceManager.RECORD_STOP, stop.getInt("action"))
        assertNull(pen.current)
        // The session id for the tag lookup comes from the stop event's sessionInfo.
        val sessionId = stop.getJSONObject("sessionInfo").getLong("sessionId")
        call("getRecordTags", mapOf("uid" to sessionId, "startTimestamp" to 1L, "endTimestamp" to 2L))
        val tags = JSONObject(event("onGetRecordTagsResult"))
        // The single tag marked with type 2 during the recording comes back.
        assertEquals(1, tags.getInt("totalCount"))
        assertEquals(2, tags.getJSONArray("records").getJSONObject(0).getInt("type"))
    }

    @Test
    fun keysCidLogFirmwareUpdateAndDepair() {
        open()
        call("setSoundPlusToken", mapOf("key" to "ab12cd34"))
        // The key reaches the pen unchanged and is echoed back as licenseKey.
        assertEquals("ab12cd34", pen.soundPlusKey)
        assertEquals("{\"licenseKey\":\"ab12cd34\"}", event("onSetSoundPlusToken"))
        call("getSDFlashCID")
        assertEquals("{\"cid\":\"1b534d30303030301012345678014a7f\"}", event("onGetSDFlashCID"))
        call("startSyncDeviceLogFile", mapOf("level" to 1, "index" to 0))
        // The event names a local file path, and that file's bytes must equal the pen's log.
        val log = File(JSONObject(event("onStartSyncDeviceLogFile")).getString("path"))
        assertTrue(pen.log.contentEquals(log.readBytes()))
        call("stopSyncDeviceLogFile")
        event("onStopSyncDeviceLogFile")
        // the firmware update reaches the pen whole, and the pen's finish is reported
        val firmware = File(host.app.filesDir, "firmware.bin").apply { writeBytes(ByteArray(2000) { it.toByte() }) }
        assertEquals("success true", call("startFota", mapOf("path" to firmware.path, "version" to "V0013")))
        assertTrue(event("onDeviceFotaState").contains("\"status\":0"))
        // The image installed on the pen's Wi-Fi side equals the 2000-byte file, byte for byte.
        assertTrue(firmware.readBytes().contentEquals(pen.wifi.installed))
        call("depair")
        assertEquals("{\"status\":0,\"msg\":\"success\"}", event("onDeviceDepair"))
        // Depair clears the pen's bind token.
        assertNull(pen.boundToken)
    }

    @Test
    fun errorReplies() {
        // Before any session, getters fail with -1, and unknown methods get notImplemented.
        assertEquals("error -1 device not connected", call("getMicGain"))
        assertEquals("notImplemented", call("noSuchMethod"))
        // Calls with missing arguments get -3 with argument names; startFota called with no
        // arguments names path.
        assertEquals("error -3 args error: mac, bindToken", call("connect", mapOf("mac" to pen.mac)))
        assertEquals("error -3 args error: path", call("startFota"))
        open()
        assertEquals("error -3 args error: value", call("setMicGain"))
        // An out-of-range value (9) is refused with the same -3 as a missing one.
        assertEquals("error -3 args error: value", call("setAutoPowerOff", mapOf("value" to 9)))
        // The pen stops answering, so getDeviceStorage stays in flight.
        pen.stalled = true
        var reply: String? = null
        // A raw MethodChannel.Result captures the reply, which arrives later; reply stays null
        // until success or error is called.
        host.messenger.invokeFromDart("albeto.flutter/device", "getDeviceStorage", null, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "$errorCode $errorMessage" }
            override fun notImplemented() {}
        })
        // the request in flight expires once another one waits behind it
        host.send("albeto.flutter/device", "getDeviceName", null)
        // Waits up to 5 seconds for the expired request's error, idling the host so that the
        // expiry can happen.
        val end = System.currentTimeMillis() + 5000
        while (reply == null && System.currentTimeMillis() < end) host.idle(20)
        // error() is called with code -2 and message "device no reply".
        assertEquals("-2 device no reply", reply)
    }
}
