/*
 * Bridges the app's recorder-pen code and the pen BLE SDK. A single RecorderManager keeps a list
 * of RecorderDeviceListener objects, takes the SDK agent's BLE and Wi-Fi callbacks through two
 * listener objects, and turns them into listener calls. Companion init must run at app start: it
 * takes the SDK already set up on the main thread and registers those callbacks with the agent,
 * and until then no agent events reach the listeners. Queries and commands pick a branch by
 * VendorGenreModel and hand the work to TntManager's singleton, its BLE agent or its BLE client.
 */
package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager
import ai.albeto.android.albeto.dataSource.recorderDevice.CHRecorderDevice
import ai.albeto.android.albeto.dataSource.recorderDevice.VendorGenreModel
import android.os.Looper
import app.ble.BleAgentCallback
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHBluetoothStatus
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectBleFailed
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHOtaPushError
import app.ble.response.DeviceStatusRsp
import app.ble.response.FotaResult
import app.ble.response.LogSyncEndInfo
import app.ble.response.LogSyncStopInfo
import app.ble.response.OpRecordPauseInfo
import app.ble.response.OpRecordResumeInfo
import app.ble.response.RecordStartRsp
import app.ble.response.RecordStopRsp
import app.ble.response.StatusRsp
import app.ble.response.StickAnglesInfo
import app.ble.response.StorageRsp
import com.torsatec.penblesdk.Constants
import com.torsatec.penblesdk.entity.BleDevice
import com.torsatec.penblesdk.entity.BluetoothStatus
import com.torsatec.penblesdk.entity.WifiStatus
import reply.TipsMsg
import reply.WifiCloseMsg
import wifi.DeviceListener
import listener.RecorderDeviceListener
import logging.AppLog
import recorder.RecorderDevice
import sdk.BleSdk
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Built once, through the lazy INSTANCE; the constructor sets the SDK up itself only when no SDK
 * was stored before.
 */
class RecorderManager {
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
     * while an event is being dispatched without a ConcurrentModificationException; that listener
     * still gets the current event.
     */
    private val listeners: MutableList<RecorderDeviceListener> =
        Collections.synchronizedList(CopyOnWriteArrayList())

    init {
        // The BLE SDK is set up only once, before the first TntManager instance is created.
        if (TntManager.bleSdk == null) {
            // Gives the constructing thread a Looper, which Android needs for Handlers made on
            // that thread; Looper.prepare throws if the thread already has one.
            Looper.prepare()
            val bleSdk = BleSdk.init(AppContextHolder.getContext(), "TNT_PENBLESDK_APPKEY_PLACEHOLDER")
            // Stored before TntManager.getInstance runs, so the manager singleton is created with
            // the SDK already in place.
            TntManager.bleSdk = bleSdk
            TntManager.getInstance()
        }
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the constructor and its SDK setup run at most
         * once even if threads race on first access.
         */
        val INSTANCE: RecorderManager by lazy {
            RecorderManager()
        }

        @JvmStatic
        fun getInstance(): RecorderManager = INSTANCE

        /**
         * Sets the pen SDK up (at the app's start) and has the listeners hear the agent's events:
         * the same DeviceAgent the device channel drives.
         */
        @JvmStatic
        fun init() {
            // The device channel set the SDK up on the main thread already (its Handlers need that
            // thread's looper): the manager takes that SDK rather than making one here.
            if (TntManager.bleSdk == null) {
                // This runs before INSTANCE is touched on the next line, so the constructor then
                // sees a non-null SDK and skips its own Looper and SDK setup.
                TntManager.bleSdk = BleSdk.instance
            }
            val manager = INSTANCE
            // With no agent yet, nothing is registered, and agentEvents and wifiEvents stay silent
            // until init is called again.
            TntManager.getAgent()?.apply {
                addDeviceListener(manager.agentEvents)
                addWifiListener(manager.wifiEvents)
            }
        }

        /** The storage type of the BLE storage report (command 6). */
        const val STORAGE_BLE = "ble"

        /** The connected recorder; null when none is. */
        fun currentDevice(): RecorderDevice? = INSTANCE.getCurrentDevice()

        /** A connected pen stops a transfer on request (BLE command 30). */
        fun canStopSync(device: RecorderDevice?): Boolean = device != null

        /** A connected pen deletes a recording on request (BLE command 31). */
        fun canDeleteFile(device: RecorderDevice?): Boolean = device != null

        /** A connected pen lists its recordings from a session on (BLE command 26). */
        fun canPrepareSync(device: RecorderDevice?): Boolean = device != null
    }

    /**
     * Written on the SDK's callback thread and read from any caller through isRecordingPause;
     * volatile makes the latest write visible there.
     */
    @Volatile
    private var recordingPaused = false

    /** The agent's events, raised to the listeners. */
    private val agentEvents = object : BleAgentCallback {
        override fun btStatusChange(deviceId: String?, status: BluetoothStatus) {
            // valueOf maps by constant name, so CHBluetoothStatus must declare every
            // BluetoothStatus name, or this throws IllegalArgumentException; a null device id is
            // passed on as an empty string.
            listeners.forEach { it.onBtStatusChange(deviceId ?: "", CHBluetoothStatus.valueOf(status.name)) }
            // Runs in a coroutine so the callback returns without waiting for the post.
            GlobalScope.launch { postBtStatusChange(deviceId ?: "", status) }
            // Listeners first get the raw status above, then the onBleConnected or onDisconnected
            // call; other statuses add nothing.
            when (status) {
                BluetoothStatus.CONNECTED -> notifyBleConnected()
                BluetoothStatus.DISCONNECTED -> notifyDisconnected()
                else -> {}
            }
        }
        override fun chargingStatusChange(deviceId: String?, charging: Boolean) = notifyChargingChanged(charging)
        override fun deviceOpStorageRsp(deviceId: String?, storageRsp: StorageRsp?) = notifyStorageChanged(STORAGE_BLE, storageRsp)
        override fun deviceOpRecordStart(deviceId: String?, recordStartRsp: RecordStartRsp) = notifySceneChanged(recordStartRsp.scene)
        override fun deviceOpRecordStop(deviceId: String?, recordStopRsp: RecordStopRsp) {
            // A stop ends any pause, so the flag is cleared before listeners hear that the session
            // finished.
            recordingPaused = false
            notifyRecordingFinished(recordStopRsp.sessionId)
        }
        // Events with empty bodies here and below are received and dropped.
        override fun batteryLevelUpdate(deviceId: String?, level: Int) {}
        override fun bleConnectFail(deviceId: String?, reason: Constants.ConnectBleFailed?) {
            // A null reason ends the callback, and listeners hear of no failure.
            val failed = connectFailed(reason ?: return)
            listeners.forEach { it.onBleConnectFail(deviceId ?: "", failed) }
        }
        override fun bleConnectStage(deviceId: String?, stage: String?, detail: String?) {}
        override fun deviceFotaResult(deviceId: String?, fotaResult: FotaResult?) {}
        override fun deviceLogSyncEnd(deviceId: String?, logSyncEndInfo: LogSyncEndInfo?) {}
        override fun deviceLogSyncStop(deviceId: String?, logSyncStopInfo: LogSyncStopInfo?) {}
        override fun deviceNewFeature(data: ByteArray?) {}
        // Pause and resume from the pen set the flag; a stop clears it too.
        override fun deviceOpRecordPause(deviceId: String?, opRecordPauseInfo: OpRecordPauseInfo?) { recordingPaused = true }
        override fun deviceOpRecordResume(deviceId: String?, opRecordResumeInfo: OpRecordResumeInfo?) { recordingPaused = false }
        override fun deviceStatusDetailed(deviceId: String?, data: ByteArray?) {}
        override fun deviceStatusRsp(deviceId: String?, deviceStatusRsp: DeviceStatusRsp?) {}
        override fun deviceSwitchWifiMode(deviceId: String?, statusRsp: StatusRsp?) {}
        override fun deviceWifiSyncStartRsp(deviceId: String?, status: Int) {}
        override fun handshakeWaitSure(deviceId: String?, timeout: Long) {}
        override fun motorStatus(deviceId: String?, status: Int) {}
        override fun mtuChange(deviceId: String?, mtu: Int, success: Boolean) {}
        override fun rssiChange(deviceId: String?, rssi: Int) {}
        override fun scanBleDeviceReceiver(bleDevice: BleDevice?) {
            // A null scan result is ignored; each found device is wrapped as a TORSATEC recorder
            // before listeners get it.
            val found = RecorderDevice(CHRecorderDevice.of(bleDevice ?: return), VendorGenreModel.TORSATEC)
            listeners.forEach { it.onScanBleDeviceReceiver(found) }
        }
        override fun scanFail(reason: Constants.ScanFailed?) {}
        override fun sendMoreFailDisconnect(deviceId: String?) {}
        override fun stickAngles(deviceId: String?, stickAnglesInfo: StickAnglesInfo?) {}
    }

    /** The pen's Wi-Fi status, kept for isWifiConnecting. */
    private val wifiEvents = object : DeviceListener {
        override fun wifiStatusChange(oldStatus: WifiStatus?, status: WifiStatus) {
            // Each Wi-Fi status change replaces the stored value on TntManager's singleton; the
            // old status is not used.
            TntManager.getInstance().wifiStatus = status
        }
        override fun batteryLevelUpdate(isCharging: Boolean, batteryLevel: Int, batteryVoltage: Int) {}
        override fun clientConnected() {}
        override fun clientDisconnect() {}
        override fun clientTips(tips: TipsMsg?) {}
        override fun onOTAProgress(progress: Double) {}
        override fun onOTAStatus(status: Constants.OtaUpgradeStatus?) {}
        override fun deviceSwitchBtMode(reason: WifiCloseMsg?) {}
        override fun wifiConnectFail(reason: Constants.ConnectWifiFailed?) {}
        override fun wifiConnected() {}
        override fun wifiDisconnected() {}
        override fun wifiScanFinish() {}
    }

    /**
     * As a when expression on an enum, this must name every VendorGenreModel value, so a new
     * vendor needs a branch here and in each method below.
     */
    fun getCurrentDevice(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): RecorderDevice? =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().getCurrentConnectedDevice()
            }
        }

    fun isWifiConnecting(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isWifiConnecting
            }
        }

    fun isBleConnected(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isBleConnected
            }
        }

    fun isWifiReady(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isWifiReady()
            }
        }

    fun isDeviceRecording(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isDeviceRecording()
            }
        }

    /** Stops the pen's recording if one is in progress; the pen's reply reaches the listeners. */
    fun stopRecording(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC) {
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                // The stop command is sent only while the pen reports a recording; when it is
                // idle, nothing is sent.
                if (isDeviceRecording()) TntManager.getInstance().bleAgent.stopRecord(1, null, null)
            }
        }
    }

    fun isSaveFilePending(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isSaveFilePending()
            }
        }

    /** A record waits in the device sync's queue and the pen is reached over BLE alone (its Wi-Fi link down). */
    fun hasBleFile(): Boolean =
        DeviceSyncManager.syncQueue.isNotEmpty() && TntManager.bleSdk != null && isBleConnected() && !isWifiReady()

    /** A record waits in the device sync's queue and the pen's Wi-Fi link is up. */
    fun hasWifiFile(): Boolean = DeviceSyncManager.syncQueue.isNotEmpty() && isWifiReady()

    /** A recording is in progress on the pen (running, or paused by the app). */
    fun isRecording(): Boolean = TntManager.bleSdk != null && (isDeviceRecording() || isPaused())

    /** The recording in progress is paused by the app. */
    fun isPaused(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            // Reads TntManager's own flag, not recordingPaused, so isPaused and isRecordingPause
            // can disagree; isRecording counts this one.
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isPaused
            }
        }

    /** Asks the pen to close its Wi-Fi and go back to BLE (command 10, mode 0). */
    fun reqWifiClose(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC) {
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                // Sends only the request; the pen's switch back to BLE arrives later through the
                // SDK's callbacks.
                TntManager.getInstance().bleAgent.setWifiMode(false, null, null)
            }
        }
    }


    fun depairDevice(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC) {
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().depairDevice(false)
            }
        }
    }

    fun disconnectBle(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC) {
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                val tntManager = TntManager.getInstance()
                AppLog.i("disconnectBle")
                // Goes straight to the BLE client; listeners hear of the drop through
                // btStatusChange, once the SDK reports DISCONNECTED.
                tntManager.getBleClient().disconnect()
            }
        }
    }


    fun addListener(listener: RecorderDeviceListener) {
        // The same listener object is kept once, so a second add does not double its events.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: RecorderDeviceListener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener)
    }

    /**
     * Each notify method calls the listeners in turn on the caller's thread, which for agent
     * events is the SDK's callback thread.
     */
    fun notifySceneChanged(scene: Int) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onSceneChanged(scene)
            }
        }
    }

    fun notifyDisconnected() {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onDisconnected()
            }
        }
    }

    fun notifyStorageChanged(storageType: String, storagePaths: StorageRsp?) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onStorageChanged(storageType, storagePaths)
            }
        }
    }

    fun notifyChargingChanged(charging: Boolean) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onChargingChanged(charging)
            }
        }
    }

    fun notifyRecordingFinished(sessionId: Long) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onRecordingFinished(sessionId)
            }
        }
    }

    /** The app's name of the SDK's connect failure. */
    private fun connectFailed(reason: Constants.ConnectBleFailed): CHConnectBleFailed = when (reason) {
        Constants.ConnectBleFailed.SYNC_TIME_FAIL -> CHConnectBleFailed.CONNECT_BLE_FAILED_SYNC_TIME_FAIL
        Constants.ConnectBleFailed.SN_NOT_MATCH -> CHConnectBleFailed.CONNECT_BLE_FAILED_SN_NOT_MATCH
        Constants.ConnectBleFailed.APP_KEY_NOT_MATCH -> CHConnectBleFailed.CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH
        Constants.ConnectBleFailed.HANDSHAKE_FAIL -> CHConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL
        Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL -> CHConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL
        Constants.ConnectBleFailed.UUID_IS_EMPTY -> CHConnectBleFailed.CONNECT_BLE_FAILED_UUID_IS_EMPTY
        Constants.ConnectBleFailed.TIME_OUT -> CHConnectBleFailed.CONNECT_BLE_FAILED_TIMEOUT
        Constants.ConnectBleFailed.BLE_CONNECT_FAILED -> CHConnectBleFailed.CONNECT_BLE_FAILED_BLE_CONNECT_FAIL
        Constants.ConnectBleFailed.TOKEN_NOT_MARCH -> CHConnectBleFailed.CONNECT_BLE_TOKEN_NOT_MATCH
        Constants.ConnectBleFailed.RECORDING_NOW -> CHConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL_DEVICE_RECORDING
        Constants.ConnectBleFailed.USER_REFUSE -> CHConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE
        Constants.ConnectBleFailed.SSN_FAILED -> CHConnectBleFailed.CONNECT_BLE_SSN_FAILED
        Constants.ConnectBleFailed.MODE_NOT_MATCH -> CHConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL_MODE_NOT_MATCH
    }

    /** The end of a firmware push: done (null), or its error. */
    fun notifyOtaPushEnd(error: CHOtaPushError?) {
        // Each listener gets exactly one call: onOtaPushComplete when error is null, otherwise
        // onOtaPushError with that error.
        listeners.forEach { if (error == null) it.onOtaPushComplete() else it.onOtaPushError(error) }
    }

    /** Before another bound pen is connected: the pen connected now is let go (one pen at a time). */
    fun checkMultiBind() {
        // With no BLE link, nothing is done; otherwise the drop is reported later through the
        // agent's status callback, not here.
        if (isBleConnected()) disconnectBle()
    }

    /** Whether the pen's recording is paused (its last record event was a pause). */
    fun isRecordingPause(): Boolean = recordingPaused

    /**
     * Reached from btStatusChange on CONNECTED, after listeners have already had onBtStatusChange
     * for the same event.
     */
    fun notifyBleConnected() {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onBleConnected()
            }
        }
    }

    fun connectDevice(recorderDevice: RecorderDevice, bindToken: String) {
        val recorderBleDevice = recorderDevice.device
        // The recorder must wrap a CHRecorderDevice; any other device type throws
        // ClassCastException here.
        val recorderCHDevice = recorderBleDevice as CHRecorderDevice
        // Copies the recorder's fields into the SDK's own device type, which is what TntManager's
        // connect call takes.
        val bleDevice = BleDevice(
            recorderCHDevice.id,
            recorderCHDevice.name,
            recorderCHDevice.briefName,
            recorderCHDevice.confirmFlag,
            recorderCHDevice.deviceEnterPwdCode,
            recorderCHDevice.briefSn,
            recorderCHDevice.pinCode,
            recorderCHDevice.isBleConnected,
            recorderCHDevice.deviceModel,
            recorderCHDevice.reserved
        )
        bleDevice.state = bleDevice.state
        AppLog.d("bleDevice $bleDevice")
        when (recorderDevice.vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                // The bind token is handed on with the device; the connect result comes back
                // through bleConnectFail or btStatusChange, not as a return value.
                TntManager.getInstance().connectBleDevice(bleDevice, bindToken)
            }
        }
    }
}
