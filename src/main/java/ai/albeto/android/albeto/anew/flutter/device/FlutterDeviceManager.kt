/*
 * Connects Dart to the recorder pen's BLE agent over one MethodChannel. configMethodChannel must
 * run first: until it does, methodChannel is null and every event sent through it is dropped. It
 * also starts the SDK and registers the listeners that forward the pen's own events. handle
 * answers scan, connect, disconnect, Wi-Fi status, permission and FOTA itself. Every other method
 * is looked up in JOBS, refused unless the agent is connected, and run in scope on the main
 * thread. Most jobs send one command through DeviceFileService.request, raise an event from the
 * reply, and answer true.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.AppContextHolder
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import app.ble.response.ClearRecordFileRsp
import app.ble.response.CommonSettingsRsp
import app.ble.response.DeleteWifiRsp
import app.ble.response.DepairRsp
import app.ble.response.FileDataCheckRsp
import app.ble.response.GetFlashCidRsp
import app.ble.response.GetLedStatusCompatRsp
import app.ble.response.GetLedStatusRsp
import app.ble.response.GetRecTagsRsp
import app.ble.response.GetWifiInfoRsp
import app.ble.response.LogFileRsp
import app.ble.response.NameRsp
import app.ble.response.RecFileDelRsp
import app.ble.response.RecordStartRsp
import app.ble.response.RecordStopRsp
import app.ble.response.ResetFindMyRsp
import app.ble.response.SetSoundPlusKeyRsp
import app.ble.response.SetWifiRsp
import app.ble.response.StorageRsp
import app.ble.response.TestWifiInfoRsp
import app.ble.response.SyncInIdleWifiListRsp
import ble.BleDeviceApi
import callback.BleCallback
import callback.BleError
import callback.DeviceCallback
import com.torsatec.penblesdk.Constants
import com.torsatec.penblesdk.entity.BleDevice
import device.DeviceFileService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.zip.CRC32
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.AppLog
import sdk.BleSdk

/** The device channel: the recorder pen over BLE, for Dart. */
object FlutterDeviceManager {
    /**
     * The Dart side must open a channel with exactly this name, or none of its calls arrive in
     * handle.
     */
    private const val CHANNEL = "albeto.flutter/device"
    /**
     * Sent by checkPermission with one boolean argument: true only when every permission it checks
     * is granted.
     */
    const val EVENT_BLE_PERMISSION = "listener/onBlePermission"

    // Dart -> app methods (the pen's replies come back as the listener/… events of the pieces)
    const val START_SCAN = "startScan"
    const val STOP_SCAN = "stopScan"
    const val CONNECT = "connect"
    const val DISCONNECT = "disconnect"
    const val DEPAIR = "depair"
    const val GET_DEVICE_NAME = "getDeviceName"
    const val SET_DEVICE_NAME = "setDeviceName"
    const val GET_LED_STATE = "getLedState"
    const val SET_LED_STATE = "setLedState"
    const val GET_MIC_GAIN = "getMicGain"
    const val SET_MIC_GAIN = "setMicGain"
    const val GET_VPU_GAIN = "getVPUGain"
    const val SET_VPU_GAIN = "setVPUGain"
    const val GET_VPU_CLK_STATE = "getVPUCLKState"
    const val SET_VPU_CLK_STATE = "setVPUCLKState"
    const val GET_BATTERY_MODE = "getBatteryMode"
    const val SET_BATTERY_MODE = "setBatteryMode"
    const val GET_AUTO_POWER_OFF = "getAutoPowerOff"
    const val SET_AUTO_POWER_OFF = "setAutoPowerOff"
    const val GET_RAW_WAVE_ENABLED = "getRawWaveEnabled"
    const val SET_RAW_WAVE_ENABLED = "setRawWaveEnabled"
    const val GET_FIND_MY_STATE = "getFindMyState"
    const val SET_FIND_MY_STATE = "setFindMyState"
    const val RESET_FIND_MY = "resetFindmy"
    const val SEND_HTTP_TOKEN = "sendHttpToken"
    const val SEND_FIND_MY_TOKEN = "sendFindMyToken"
    const val SEND_SYNC_FILE = "sendSyncFile"
    const val SET_SOUND_PLUS_TOKEN = "setSoundPlusToken"
    const val GET_SD_FLASH_CID = "getSDFlashCID"
    const val GET_SYNC_IN_IDLE_STATE = "getSyncInIdleState"
    const val SET_SYNC_IN_IDLE_STATE = "setSyncInIdleState"
    const val GET_SYNC_IN_IDLE_WIFI_CONFIG = "getSyncInIdleWifiConfig"
    const val SET_SYNC_IN_IDLE_WIFI_CONFIG = "setSyncInIdleWifiConfig"
    const val DELETE_SYNC_IN_IDLE_WIFI_CONFIG = "deleteSyncInIdleWifiConfig"
    const val GET_SYNC_IN_IDLE_WIFI_LIST = "getSyncInIdleWifiList"
    const val TEST_SYNC_IN_IDLE_WIFI = "testSyncInIdleWifi"
    const val DELETE_FILE = "deleteFile"
    const val DELETE_WIFI_FILE = "deleteWiFiFile"
    const val CLEAR_ALL_FILE = "clearAllFile"
    const val STOP_SYNC_FILE = "stopSyncFile"
    const val STOP_SYNC_WIFI_FILE = "stopSyncWiFiFile"
    const val GET_RECORD_TAGS = "getRecordTags"
    const val GET_DEVICE_STORAGE = "getDeviceStorage"
    const val START_RECORD = "startRecord"
    const val STOP_RECORD = "stopRecord"
    const val START_SYNC_DEVICE_LOG_FILE = "startSyncDeviceLogFile"
    const val STOP_SYNC_DEVICE_LOG_FILE = "stopSyncDeviceLogFile"
    const val IS_WIFI_OPEN = "isWifiOpen"
    const val CHECK_PERMISSION = "checkPermission"
    const val START_FOTA = "startFota"

    // argument keys
    const val ARG_VALUE = "value"
    const val ARG_NAME = "name"
    const val ARG_MAC = "mac"
    const val ARG_SN = "sn"
    const val ARG_RSSI = "rssi"
    const val ARG_MANUFACTURER_CODE = "manufacturerCode"
    const val ARG_PROJECT_CODE = "projectCode"
    const val ARG_VERSION_PREFIX = "versionPrefix"
    const val ARG_BUILD_NUMBER = "buildNumber"
    const val ARG_BIND_INFO = "bindInfo"
    const val ARG_PORT_VERSION = "portVersion"
    const val ARG_BIND_TOKEN = "bindToken"
    /** The keys of the user's RSA keys and the serial signature, as the encrypted handshake reads them. */
    const val ARG_USER_RSA_PUBLIC_KEY = "userRSAPublicKey"
    const val ARG_USER_RSA_PRIVATE_KEY = "userRSAPrivateKey"
    const val ARG_SN_SIGNATURE = "snSignature"
    const val ARG_TYPE = "type"
    const val ARG_TOKEN = "token"
    const val ARG_DATA = "data"
    const val ARG_KEY = "key"
    const val ARG_INDEX = "index"
    const val ARG_INDEXES = "indexes"
    const val ARG_SSID = "ssid"
    const val ARG_PASSWORD = "password"
    const val ARG_SESSION_ID = "sessionId"
    const val ARG_SCENE = "scene"
    const val ARG_UID = "uid"
    const val ARG_START_TIMESTAMP = "startTimestamp"
    const val ARG_END_TIMESTAMP = "endTimestamp"
    const val ARG_LEVEL = "level"
    const val ARG_PATH = "path"
    const val ARG_VERSION = "version"
    const val ARG_INFO = "info"
    const val ARG_FLAGS = "flags"

    // app-file types of the chunked pushes (command 113), and the record actions of onRecordState
    const val APP_FILE_HTTP_TOKEN = 0
    const val APP_FILE_FIND_MY_TOKEN = 1
    /**
     * recordStarted passes RECORD_START and recordStopped passes RECORD_STOP as the action
     * argument of onRecordState.
     */
    const val RECORD_START = 1
    const val RECORD_STOP = 2
    const val RECORD_PAUSE = 3
    const val RECORD_RESUME = 4

    /** The source byte of the app's record commands (1: the app, as BleAgentImpl's callers send). */
    private const val RECORD_SOURCE = 1

    data class DeviceValueRsp(val value: Int)
    data class DeviceConnectStageResult(val sn: String, val stage: String, val detail: String)
    data class DeviceEnterWifiSync(val time: Int)
    data class BatteryState(val isCharging: Boolean, val batteryLevel: Int)
    data class BleNameResult(val bleName: String)
    /** A pen found by a scan; connect takes the same keys back. */
    data class DeviceInfoEntity(
        val name: String?, val mac: String, val rssi: Int, val sn: String?, val manufacturerCode: Int,
        val projectCode: Long, val versionPrefix: String?, val buildNumber: Int, val bindInfo: Int, val portVersion: Int
    )
    data class DeleteSyncWifi(val value: Boolean)
    data class WifiInfo(val ssid: String, val password: String, val encryption: Int)
    data class SetSyncWifi(val status: Int)
    data class DeviceWifiList(val list: List<SyncInIdleWifiListRsp.WifiEntry>)
    data class TestSyncWifi(val value: Long)
    data class RecordStateRsp(val action: Int, val sn: String, val sessionInfo: Any?)
    data class GetStorageRsp(val total: Long, val free: Long, val duration: Long)
    data class WifiStateRsp(val state: Int)
    data class DeviceCommonSettings(val value: Boolean)
    data class RecordTagInfo(val timestamp: Long, val type: Int, val status: Int, val reserved: List<Int>)
    data class GetRecordTagsRsp(
        val compatible: Int, val uid: Int, val startTimestamp: Long, val endTimestamp: Long,
        val totalCount: Int, val nextKey: Int, val records: List<RecordTagInfo>
    )

    /**
     * Set by configMethodChannel. Every send here uses ?. so that nothing fails before the channel
     * exists.
     */
    var methodChannel: MethodChannel? = null

    /** Pens found since the last scan started, by address. */
    internal val scanned = LinkedHashMap<String, BleDevice>()
    /**
     * SupervisorJob keeps one failing job from cancelling the scope and the jobs launched after
     * it. Dispatchers.Main puts every result answer on the main thread, where Flutter's Result
     * methods are meant to be called.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Sets the channel before it adds the listeners, so events raised by those listeners already
     * find a channel.
     */
    fun configMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).apply {
            setMethodCallHandler { call, result ->
                AppLog.info("device channel: ${call.method}")
                handle(call, result)
            }
        }
        // This is the same init call, with the same context and key, that getBleAgent makes on
        // every use.
        val sdk = BleSdk.init(AppContextHolder.getAppContext(), APP_KEY)
        sdk.agent.addDeviceListener(FlutterDeviceAgentCallback)
        sdk.agent.addWifiListener(FlutterDeviceAgentCallback.wifi)
    }

    /**
     * The notImplemented check comes before the connection check. An unknown method therefore gets
     * notImplemented even while no pen is connected, and a known job gets "-1" instead.
     */
    private fun handle(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            START_SCAN, STOP_SCAN -> {
                // Only a start clears the map. After a stop, the scan results stay, so connect can
                // still find a pen by its mac.
                if (call.method == START_SCAN) scanned.clear()
                // Answers with whatever scan returns, without waiting for any pen to be found.
                result.success(getBleAgent().scan(call.method == START_SCAN))
            }
            CONNECT -> connect(call, result)
            DISCONNECT -> {
                // Answers true straight away; the disconnect itself is not awaited.
                getBleAgent().disconnect()
                result.success(true)
            }
            // WifiStatusQuery answers the result itself. This call needs no connected pen.
            IS_WIFI_OPEN -> scope.launch { WifiStatusQuery(result)() }
            CHECK_PERMISSION -> {
                // The answer is always true; whether the permissions are granted arrives
                // separately as the EVENT_BLE_PERMISSION event.
                checkPermission()
                result.success(true)
            }
            START_FOTA -> startFota(call, result)
            else -> {
                // notImplemented returns Unit, so this line both answers the call and leaves
                // handle.
                val job = JOBS[call.method] ?: return result.notImplemented()
                // Refuses the call before any coroutine starts, so a job never runs without a
                // connected agent.
                if (!getBleAgent().isConnected) return result.error("-1", "device not connected", null)
                scope.launch {
                    // Error codes: "-3" for a missing or unusable argument, "-2" when ask gets no
                    // usable reply, "-1" for a missing connection or any other exception.
                    try {
                        job(call, result)
                    } catch (e: ArgumentMissing) {
                        result.error("-3", "args error: ${e.message}", null)
                    } catch (e: Exception) {
                        AppLog.error(e, "device channel")
                        result.error("-1", e.toString(), null)
                    }
                }
            }
        }
    }

    /**
     * The message is the key itself, so Dart sees, for example, "args error: ssid".
     */
    private class ArgumentMissing(key: String) : Exception(key)

    /**
     * A key that is present but holds null counts as missing, the same as an absent key.
     */
    private fun <T> MethodCall.need(key: String): T = argument<T>(key) ?: throw ArgumentMissing(key)
    /**
     * A Long outside the Int range is truncated by toInt: 4294967297 becomes 1.
     */
    private fun MethodCall.int(key: String): Int = need<Number>(key).toInt()
    private fun MethodCall.long(key: String): Long = need<Number>(key).toLong()

    /** Sends a command; the pen's reply, or the error reply when none came. */
    private suspend inline fun <reified T> ask(result: MethodChannel.Result, noinline send: (BleDeviceApi, BleCallback, BleError) -> Unit): T? {
        /**
         * request returns an untyped reply. The as? cast turns both "no reply" and "a reply of
         * another type" into null, and both are answered "-2".
         */
        val reply = DeviceFileService.request(send = send) as? T
        if (reply == null) result.error("-2", "device no reply", null)
        return reply
    }

    /** A job that sends one command, raises its event from the reply, and answers true. */
    private inline fun <reified T> command(
        crossinline send: (MethodCall, BleDeviceApi, BleCallback, BleError) -> Unit,
        crossinline event: suspend (T) -> Unit
    ): suspend (MethodCall, MethodChannel.Result) -> Unit = { call, result ->
        ask<T>(result) { agent, cb, rsp -> send(call, agent, cb, rsp) }?.let {
            // The event is raised before the success answer, so the event goes to Dart before the
            // call is answered.
            event(it)
            result.success(true)
        }
    }

    /** A job over a DeviceFileService call: answers its result and raises the event when it held. */
    private fun fileJob(
        run: suspend (MethodCall) -> Boolean,
        event: suspend () -> Unit
    ): suspend (MethodCall, MethodChannel.Result) -> Unit = { call, result ->
        val done = run(call)
        if (done) event()
        result.success(done)
    }

    /**
     * Any value other than 0 means ON: 2 gives ON, and 0 gives OFF.
     */
    private fun switch(call: MethodCall) =
        if (call.int(ARG_VALUE) != 0) Constants.CommonSwitch.ON else Constants.CommonSwitch.OFF

    /**
     * Maps each method name to its job. Built once, when the object is first used. A job may
     * suspend, and may throw ArgumentMissing to get the "-3" answer.
     */
    private val JOBS: Map<String, suspend (MethodCall, MethodChannel.Result) -> Unit> = mapOf(
        DEPAIR to command<DepairRsp>({ _, a, cb, rsp -> a.depair(false, cb, rsp) }) { notifyDeviceDepair(it) },
        GET_DEVICE_NAME to command<NameRsp>({ _, a, cb, rsp -> a.readName(cb, rsp) }) { notifyBleName(it.name) },
        SET_DEVICE_NAME to command<NameRsp>({ c, a, cb, rsp -> a.setName(c.need(ARG_NAME), cb, rsp) }) { notifyBleName(it.name) },
        GET_LED_STATE to command<GetLedStatusCompatRsp>({ _, a, cb, rsp -> a.getLedState(cb, rsp) }) { notifyLedState(it) },
        SET_LED_STATE to command<GetLedStatusRsp>({ c, a, cb, rsp -> a.setLedState(c.int(ARG_VALUE) == 0, cb, rsp) }) { notifyLedState(it) },
        GET_MIC_GAIN to command<CommonSettingsRsp>({ _, a, cb, rsp -> a.getMicGain(cb, rsp) }) { sendMicGain(it) },
        SET_MIC_GAIN to command<CommonSettingsRsp>({ c, a, cb, rsp -> a.setMicGain(c.int(ARG_VALUE), cb, rsp) }) { sendMicGain(it) },
        GET_VPU_GAIN to command<CommonSettingsRsp>({ _, a, cb, rsp -> a.getVpuGain(cb, rsp) }) { sendVpuGain(it) },
        SET_VPU_GAIN to command<CommonSettingsRsp>({ c, a, cb, rsp -> a.setVpuGain(c.int(ARG_VALUE), cb, rsp) }) { sendVpuGain(it) },
        GET_VPU_CLK_STATE to command<CommonSettingsRsp>({ _, a, cb, rsp -> a.getVpuClk(cb, rsp) }) { logAndSendVpuClkState(it) },
        SET_VPU_CLK_STATE to command<CommonSettingsRsp>({ c, a, cb, rsp -> a.setVpuClk(c.int(ARG_VALUE), cb, rsp) }) { logAndSendVpuClkState(it) },
        GET_BATTERY_MODE to command<CommonSettingsRsp>({ _, a, cb, rsp -> a.getBatteryMode(cb, rsp) }) { sendBatteryMode(it) },
        SET_BATTERY_MODE to command<CommonSettingsRsp>({ c, a, cb, rsp -> a.setBatteryMode(c.int(ARG_VALUE), cb, rsp) }) { sendBatteryMode(it) },
        GET_AUTO_POWER_OFF to command<CommonSettingsRsp>({ _, a, cb, rsp -> a.getAutoPowerOff(cb, rsp) }) { AutoPowerOffNotifier(it)() },
        SET_AUTO_POWER_OFF to command<CommonSettingsRsp>({ c, a, cb, rsp ->
            val value = c.int(ARG_VALUE)
            // The value is matched against the types in AutoPowerOffType. An unknown number is
            // thrown as ArgumentMissing, so Dart gets "args error: value".
            a.setAutoPowerOff(Constants.AutoPowerOffType.values().firstOrNull { it.type == value } ?: throw ArgumentMissing(ARG_VALUE), cb, rsp)
        }) { AutoPowerOffNotifier(it)() },
        GET_RAW_WAVE_ENABLED to command<CommonSettingsRsp>({ _, a, cb, rsp -> a.getSaveRawFile(cb, rsp) }) { RawWaveNotifier(it)() },
        SET_RAW_WAVE_ENABLED to command<CommonSettingsRsp>({ c, a, cb, rsp -> a.setSaveRawFile(switch(c), cb, rsp) }) { RawWaveNotifier(it)() },
        GET_FIND_MY_STATE to command<CommonSettingsRsp>({ _, a, cb, rsp -> a.getFindMy(cb, rsp) }) { notifyFindMyState(it) },
        SET_FIND_MY_STATE to command<CommonSettingsRsp>({ c, a, cb, rsp -> a.setFindMy(c.int(ARG_VALUE), cb, rsp) }) { notifyFindMyState(it) },
        RESET_FIND_MY to command<ResetFindMyRsp>({ _, a, cb, rsp -> a.resetFindMy(cb, rsp) }) { sendResetFindMy(it) },
        SET_SOUND_PLUS_TOKEN to command<SetSoundPlusKeyRsp>({ c, a, cb, rsp -> a.setKey(c.need(ARG_KEY), cb, rsp) }) { sendSoundPlusKey(it) },
        GET_SD_FLASH_CID to command<GetFlashCidRsp>({ _, a, cb, rsp -> a.getFlashCid(cb, rsp) }) { sendFlashCid(it) },
        GET_SYNC_IN_IDLE_STATE to command<CommonSettingsRsp>({ _, a, cb, rsp -> a.getAutoSync(cb, rsp) }) { SyncIdleReceivedNotifier(it)() },
        SET_SYNC_IN_IDLE_STATE to command<CommonSettingsRsp>({ c, a, cb, rsp -> a.setAutoSync(switch(c), cb, rsp) }) { SyncIdleSetNotifier(it)() },
        GET_SYNC_IN_IDLE_WIFI_CONFIG to command<GetWifiInfoRsp>({ c, a, cb, rsp -> a.getWifiInfo(c.int(ARG_INDEX), cb, rsp) }) { notifySyncInIdleWifiConfig(it) },
        SET_SYNC_IN_IDLE_WIFI_CONFIG to command<SetWifiRsp>({ c, a, cb, rsp ->
            // SetWifiReq(operation, index, ssid, password) under BleAgentImpl's names
            a.setWifiConfig(1, c.need(ARG_SSID), c.need(ARG_PASSWORD), c.int(ARG_INDEX), cb, rsp)
        }) { notifySyncInIdleWifiConfigSet(it) },
        DELETE_SYNC_IN_IDLE_WIFI_CONFIG to command<DeleteWifiRsp>({ c, a, cb, rsp ->
            a.deleteWifi(c.need<List<Number>>(ARG_INDEXES).map { it.toLong() }, cb, rsp)
        }) { notifyDeleteSyncInIdleWifiConfig(it) },
        GET_SYNC_IN_IDLE_WIFI_LIST to command<SyncInIdleWifiListRsp>({ _, a, cb, rsp -> a.getSyncInIdleWifiList(cb, rsp) }) { notifySyncInIdleWifiList(it) },
        TEST_SYNC_IN_IDLE_WIFI to command<TestWifiInfoRsp>({ c, a, cb, rsp -> a.testWifiInfo(c.long(ARG_INDEX), cb, rsp) }) { notifySyncInIdleWifiTestStarted(it) },
        CLEAR_ALL_FILE to command<ClearRecordFileRsp>({ _, a, cb, rsp -> a.clearAllFiles(cb, rsp) }) { notifyClearAllFile() },
        GET_DEVICE_STORAGE to command<StorageRsp>({ _, a, cb, rsp -> a.getStorage(cb, rsp) }) { onStorage(it.total, it.free, it.duration) },
        START_RECORD to command<RecordStartRsp>({ _, a, cb, rsp -> a.startRecord(RECORD_SOURCE, cb, rsp) }) { recordStarted(it) },
        STOP_RECORD to command<RecordStopRsp>({ _, a, cb, rsp -> a.stopRecord(RECORD_SOURCE, cb, rsp) }) { recordStopped(it) },
        STOP_SYNC_DEVICE_LOG_FILE to command<Any>({ _, a, cb, rsp -> a.stopLogSync(cb, rsp) }) { onStopSyncDeviceLogFile() },
        DELETE_FILE to fileJob({ DeviceFileService.deleteFile(it.long(ARG_SESSION_ID), it.argument<Number>(ARG_SCENE)?.toInt() ?: 0) }) { notifyDeleteFile() },
        DELETE_WIFI_FILE to fileJob({ DeviceFileService.deleteWifiFile(it.long(ARG_SESSION_ID), it.int(ARG_SCENE)) }) { notifyDeleteWiFiFile() },
        STOP_SYNC_FILE to fileJob({ DeviceFileService.stopSync() }) { notifyStopSyncFile() },
        STOP_SYNC_WIFI_FILE to fileJob({ DeviceFileService.restoreRecording(it.long(ARG_SESSION_ID), it.int(ARG_SCENE)) }) { notifyStopSyncWiFiFile() },
        GET_RECORD_TAGS to { call, result ->
            val uid = call.int(ARG_UID)
            // A missing timestamp defaults to 0. Both timestamps only go into the events; the
            // command itself is sent with 0, 0.
            val start = call.argument<Number>(ARG_START_TIMESTAMP)?.toLong() ?: 0L
            val end = call.argument<Number>(ARG_END_TIMESTAMP)?.toLong() ?: 0L
            // This calls request directly rather than through ask. No reply therefore raises the
            // sendErrorResponse event and answers false, not the "-2" error.
            val tags = DeviceFileService.request { a, cb, rsp -> a.getRecordTags(uid, 0, 0, cb, rsp) } as? GetRecTagsRsp
            if (tags != null) onRecordTagsReceived(tags, uid, start, end) else sendErrorResponse(uid, start, end, "device no reply")
            // Answers true only when a GetRecTagsRsp came back.
            result.success(tags != null)
        },
        SEND_HTTP_TOKEN to { call, result ->
            syncHttpToken(call.argument<Number>(ARG_TYPE)?.toInt() ?: APP_FILE_HTTP_TOKEN, call.need<String>(ARG_TOKEN).toByteArray())
            // syncHttpToken suspends through the whole chunked transfer, so this answer comes only
            // after it. The answer is true whatever the outcome, which is reported by
            // syncHttpToken itself. toByteArray encodes the token as UTF-8.
            result.success(true)
        },
        SEND_FIND_MY_TOKEN to { call, result ->
            syncFindMyFile(call.argument<Number>(ARG_TYPE)?.toInt() ?: APP_FILE_FIND_MY_TOKEN, call.need<String>(ARG_TOKEN).toByteArray())
            // Same as the HTTP token push, but the type defaults to 1 and syncFindMyFile does the
            // transfer.
            result.success(true)
        },
        SEND_SYNC_FILE to { call, result ->
            syncAppFile(call.int(ARG_TYPE), call.need(ARG_DATA))
            // ARG_DATA must arrive as a ByteArray, which is how the standard codec delivers a Dart
            // Uint8List.
            result.success(true)
        },
        START_SYNC_DEVICE_LOG_FILE to { call, result -> syncDeviceLog(call.int(ARG_LEVEL), call.argument<Number>(ARG_INDEX)?.toInt() ?: 0, result) },
    )

    /**
     * The serial number is read from the agent when the reply arrives, not when the command was
     * sent.
     */
    private fun recordStarted(rsp: RecordStartRsp) = onRecordState(RECORD_START, getBleAgent().serialNumber,
        mapOf("sessionId" to rsp.sessionId, "status" to rsp.status, "scene" to rsp.scene))

    /**
     * Internal, so code elsewhere in the module can report a stop the pen made without a
     * STOP_RECORD call.
     */
    internal fun recordStopped(rsp: RecordStopRsp) = onRecordState(RECORD_STOP, getBleAgent().serialNumber,
        mapOf("sessionId" to rsp.sessionId, "reason" to rsp.reason, "fileSize" to rsp.fileSize))

    /**
     * Connects to a pen found by the scan (or described by the arguments, in the scan's keys).
     * Answers true once the attempt started; its course comes as onDeviceConnectStage events.
     */
    private fun connect(call: MethodCall, result: MethodChannel.Result) {
        val mac = call.argument<String>(ARG_MAC)
        val token = call.argument<String>(ARG_BIND_TOKEN)
        // Both the mac and the bind token are required. This runs before any connection check,
        // since connect is handled outside JOBS.
        if (mac == null || token == null) return result.error("-3", "args error: $ARG_MAC, $ARG_BIND_TOKEN", null)
        // A pen from the current scan is preferred. Otherwise a BleDevice is built from the
        // arguments, with each missing number set to 0. BleDevice takes sn after buildNumber,
        // which is not the field order of DeviceInfoEntity.
        val device = scanned[mac] ?: BleDevice(
            call.argument(ARG_NAME), mac, call.argument<Number>(ARG_RSSI)?.toInt() ?: 0,
            call.argument<Number>(ARG_MANUFACTURER_CODE)?.toInt() ?: 0, call.argument<Number>(ARG_PROJECT_CODE)?.toLong() ?: 0L,
            call.argument(ARG_VERSION_PREFIX), call.argument<Number>(ARG_BUILD_NUMBER)?.toInt() ?: 0, call.argument(ARG_SN),
            call.argument<Number>(ARG_BIND_INFO)?.toInt() ?: 0, call.argument<Number>(ARG_PORT_VERSION)?.toInt() ?: 0
        )
        val agent = getBleAgent()
        // Only the keys that are present are stored. They are stored before connect, so the
        // handshake can read them.
        for (key in listOf(ARG_USER_RSA_PUBLIC_KEY, ARG_USER_RSA_PRIVATE_KEY, ARG_SN_SIGNATURE)) {
            call.argument<String>(key)?.let { agent.bleOperation.putFlutterData(key, it) }
        }
        agent.connect(device, token, null, null, -1L, -1L, false)
        // True means only that the attempt started. Later progress comes through the agent's
        // listeners.
        result.success(true)
    }

    /** Device log sync: the log's frames go to a file; its end is reported with the file. */
    private fun syncDeviceLog(level: Int, index: Int, result: MethodChannel.Result) {
        // One file per index, for example device_log_2.log in filesDir. It is deleted first, so
        // appended frames never follow data from an earlier sync.
        val file = File(AppContextHolder.getAppContext().filesDir, "device_log_$index.log")
        file.delete()
        // Collects one entry per index reply; the entry is null when that reply is not a
        // LogIndexRsp.
        val indexes = mutableListOf<Any?>()
        // Four callbacks in order: whether the command was sent, each index reply, each log frame,
        // and the end. The result is answered inside scope, which runs on the main thread.
        getBleAgent().startLogSync(level, index,
            { sent -> if (!sent) scope.launch { result.error("-2", "device no reply", null) } },
            { indexRsp -> indexes.add((indexRsp as? app.ble.response.LogIndexRsp)?.data) },
            { frame -> (frame as? LogFileRsp)?.let { file.appendBytes(it.payload) } },
            { end ->
                scope.launch {
                    // "end" is true only when the end callback received a non-null value. The size
                    // is the file length at that moment.
                    onStartSyncDeviceLogFile(mapOf("path" to file.path, "size" to file.length(), "index" to indexes, "end" to (end != null)))
                    result.success(true)
                }
            })
    }

    private fun startFota(call: MethodCall, result: MethodChannel.Result) {
        // Only the path is required; a missing path gives "-3" and starts nothing.
        val path = call.argument<String>(ARG_PATH) ?: return result.error("-3", "args error: $ARG_PATH", null)
        // A missing version or info becomes "" and missing flags become 0.
        getBleAgent().startOtaPush(path, call.argument(ARG_VERSION) ?: "", call.argument(ARG_INFO) ?: "",
            call.argument<Number>(ARG_FLAGS)?.toInt() ?: 0, object : DeviceCallback {
                // The fota code 0 means success. An error sends its ordinal plus 1, so the first
                // OtaPushError becomes 1 and never collides with 0.
                override fun otaPushFinish() = FlutterDeviceAgentCallback.fota(0)
                override fun otaPushError(error: Constants.OtaPushError) = FlutterDeviceAgentCallback.fota(error.ordinal + 1)
            })
        // Answers true as soon as the push starts; its outcome arrives later through fota.
        result.success(true)
    }

    // The chunked pushes (syncHttpToken, syncAppFile, syncFindMyFile): the pen asks for each chunk.

    suspend fun syncAppFileInfoSuspend(type: Int, size: Long): RecFileDelRsp? =
        DeviceFileService.request(SyncAppFileInfoCallback2) { a, cb, rsp -> a.syncAppFileInfo(type, size, cb, rsp) } as? RecFileDelRsp

    /**
     * Returns null when no reply came or when the reply is not a RecFileDelRsp.
     */
    suspend fun syncAppFileDataSuspend(type: Int, offset: Long, size: Int, data: ByteArray): RecFileDelRsp? =
        DeviceFileService.request(SyncAppFileDataCallback2) { a, cb, rsp -> a.syncAppFileData(type, offset, size, data, cb, rsp) } as? RecFileDelRsp

    /** The check of a whole push: its CRC-32 and type (command 117). */
    suspend fun fileDataCheckSuspend(type: Int, crc: Long): FileDataCheckRsp? =
        DeviceFileService.request(FileDataCheckCallback2) { a, cb, rsp -> a.fileDataCheck(crc.toInt(), type.toShort(), cb, rsp) } as? FileDataCheckRsp

    /**
     * CRC32 gives an unsigned 32-bit value in a Long, from 0 to 4294967295. fileDataCheckSuspend
     * keeps the same bits through toInt, so 4294967295 is sent as -1.
     */
    fun calculateCRC32(bytes: ByteArray): Long = CRC32().apply { update(bytes) }.value

    /** The key the app gives the pen SDK (as RecorderManager does). */
    private const val APP_KEY = "TNT_PENBLESDK_APPKEY_PLACEHOLDER"

    /** Whether the BLE agent can be used: not destroyed, and Bluetooth is on. */
    fun isAvilable(): Boolean = getBleAgent().let { !it.isDestroyed && it.isBluetoothEnabled }

    /** Tells Dart whether the permissions that BLE needs are granted. */
    fun checkPermission() {
        val context = AppContextHolder.getAppContext()
        // From Android 12 (S), scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
        // Before that, BLE scanning needs fine location.
        val needed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // Every permission in the list must be granted; one missing permission makes the answer
        // false.
        val granted = needed.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        // Before configMethodChannel has run, the channel is null and the result is not sent.
        methodChannel?.invokeMethod(EVENT_BLE_PERMISSION, granted)
    }

    /** The BLE agent of the pen SDK, which is set up on first use. */
    fun getBleAgent(): BleDeviceApi = BleSdk.init(AppContextHolder.getAppContext(), APP_KEY).getBleAgent()
}
