package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager
import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.dataSource.recorderDevice.CHRecorderDevice
import ai.albeto.android.albeto.dataSource.recorderDevice.VendorGenreModel
import app.agent.DeviceAgent
import app.ble.BleAgentImpl
import ble.BleDeviceApi
import ble.DeviceSession
import com.torsatec.penblesdk.entity.BleDevice
import com.torsatec.penblesdk.entity.WifiStatus
import recorder.RecorderDevice
import callback.BleCallback
import com.torsatec.penblesdk.Constants
import t1.SessionCallbacks
import sdk.BleSdk
import com.blankj.utilcode.util.FileUtils
import keys.KeyBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog
import app.storage.AppStorageLocator
import format.DurationCalculator
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHOtaPushError
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import app.ble.response.NameRsp
import callback.DeviceCallback
import ai.albeto.android.albeto.base.util.FlowEventBus
import app.ble.response.GetLedStatusCompatRsp
import app.ble.response.OpRecordPauseInfo
import app.ble.response.OpRecordResumeInfo
import app.ble.response.RecordStartRsp
import app.ble.response.RecordStopRsp
import com.torsatec.penblesdk.Constants.RecScene
import device.DeviceFileService

class TntManager {
    companion object {
        /** The pen SDK, set up once by RecorderManager. */
        @JvmStatic
        var bleSdk: BleSdk? = null

        private val manager: TntManager by lazy(TntManagerInstanceLambda)

        @JvmStatic
        fun getInstance(): TntManager = manager

        /** The SDK's device agent (the same one the device channel drives). */
        @JvmStatic
        fun getAgent(): DeviceAgent? = bleSdk?.agent

        /** The app as the source of a recording it starts or ends (the pen's own button is another). */
        const val RECORD_SOURCE = 1
    }

    /** The BLE agent of the pen in use. */
    val bleAgent: BleDeviceApi
        get() = bleSdk!!.bleAgent

    fun getBleClient(): BleDeviceApi = bleAgent

    /** Starts (true) or stops (false) the BLE scan for pens. */
    fun startBleScan(isScanning: Boolean) {
        bleAgent.scan(isScanning)
    }

    /** The pen's Wi-Fi side, for the fast transfer. */
    val wifiAgent: DeviceSession?
        get() = getAgent()?.wifiManager

    /** Whether the recording that ends now is saved (false for one resumed after a restart). */
    var saveFileFlag = true

    /** Whether the next finished recording goes into the records database. */
    var autoSyncEnabled = true

    var lastSessionId = 0L

    /** The pen being connected or connected, as RecorderManager hands it out. */
    private var connectedDevice: RecorderDevice? = null

    /** The pen the SDK's agent is connected to (a connect here or the device channel's), else the one connected last here. */
    fun getCurrentConnectedDevice(): RecorderDevice? =
        bleSdk?.bleAgent?.takeIf { it.isConnected }?.device?.let { RecorderDevice(CHRecorderDevice.of(it), VendorGenreModel.TORSATEC) }
            ?: connectedDevice

    val connectionInfo: RecorderDevice?
        get() = getCurrentConnectedDevice()

    val isBleConnected: Boolean
        get() = bleAgent.isConnected

    /** The pen's Wi-Fi, as its last status change told. */
    var wifiStatus: WifiStatus = WifiStatus.NONE

    /** The pen's Wi-Fi is coming up and the pen has not reached the app's socket yet. */
    val isWifiConnecting: Boolean
        get() = wifiStatus == WifiStatus.TURNING_ON || (wifiStatus == WifiStatus.ON && !isWifiReady())

    fun isWifiReady(): Boolean = wifiAgent?.isEnabled == true

    /** The pen reports a recording in progress (its state, or the last record start/stop). */
    fun isDeviceRecording(): Boolean = (bleAgent as? BleAgentImpl)?.recording == true

    /** A recording was stopped while paused and its file is not saved yet. */
    fun isSaveFilePending(): Boolean = GlobalDeviceState.cachedFlag == false

    val isCharging: Boolean
        get() = bleAgent.isCharging

    /** Connects to the pen with the bind token the backend gave it. */
    fun connectBleDevice(bleDevice: BleDevice, bindToken: String) {
        connectedDevice = RecorderDevice(CHRecorderDevice.of(bleDevice), VendorGenreModel.TORSATEC)
        bleAgent.connect(bleDevice, bindToken, null, null, -1L, -1L, false)
    }

    /** What the settings' sends report (whether the command left the phone). */
    val session: BleCallback
        get() = SessionCallbacks.sendResult

    /** The pen's auto power-off (SHUT_DOWN turns it off now); its reply updates GlobalDeviceState. */
    fun setScheduleShutDown(type: Constants.AutoPowerOffType) {
        bleAgent.setAutoPowerOff(type, session, SessionCallbacks.scheduleShutDownCallback)
    }

    /** Asks the pen for its VPU gain (VCS); the reply updates GlobalDeviceState.vpuGain. */
    fun getVpuGain() {
        bleAgent.getVpuGain(session, SessionCallbacks.vpuGainCallback)
    }

    fun setVpuGain(gain: Constants.VPUGain) {
        bleAgent.setVpuGain(gain.type, session, SessionCallbacks.vpuGainCallback)
    }

    /** Unbinds the pen (command 5); locked keeps the pen from being bound again at once. */
    fun depairDevice(locked: Boolean) {
        bleAgent.depair(locked, null, null)
    }

    /** The pen's LED as it last answered; null until it has. */
    private var ledOn: Boolean? = null

    /** The pen's LED as last known; each read asks the pen again (command 33). */
    val ledStatus: Boolean?
        get() {
            bleAgent.getLedState(null) { rsp -> (rsp as? GetLedStatusCompatRsp)?.let { ledOn = it.isOn } }
            return ledOn
        }

    /** The recording in progress is paused (the pen answered the app's pause; a resume or a stop clears it). */
    var isPaused = false

    /**
     * Starts a recording on the pen in [scene] (command 20): true when the pen started it. The
     * session is kept, and the recording's file made on the phone, which the sync fills.
     */
    suspend fun startRecord(scene: RecScene?): Boolean {
        val recScene = scene ?: RecScene.NORMAL
        PreferencesUtil.getInstance().putInt("recorder_scene_key", recScene.type)
        val rsp = DeviceFileService.request { agent, sent, reply -> agent.startRecord(RECORD_SOURCE, sent, reply) } as? RecordStartRsp
        if (rsp == null || (rsp.status != 0 && rsp.status != 4)) return false
        isPaused = false
        lastSessionId = rsp.sessionId
        PreferencesUtil.getInstance().putLong("recording_session_key", rsp.sessionId)
        PreferencesUtil.getInstance().putLong("record_timestamp_key", 0L)
        GlobalDeviceState.recScene.postValue(recScene)
        FileUtils.createOrExistsFile(AppStorageLocator.instance.getFilePath(rsp.sessionId))
        return true
    }

    /** The record button of the home screen: starts a recording and opens the recording screen once it runs. */
    suspend fun startSyncRecord(scene: Int) {
        if (startRecord(RecScene.find(scene))) {
            FlowEventBus.post("JumpRecordingInterface", "RecordStart")
        } else {
            FlowEventBus.post("SHOW_LOADING_DashboardActivity", false)
        }
    }

    /** Pauses the recording in progress (command 21). */
    suspend fun pauseRecord() {
        val rsp = DeviceFileService.request { agent, sent, reply ->
            agent.pauseRecord(System.currentTimeMillis() / 1000, RECORD_SOURCE, sent, reply)
        } as? OpRecordPauseInfo
        if (rsp?.status == 0) isPaused = true
    }

    /** Resumes the paused recording (command 22) in [scene]. */
    suspend fun continueRecord(scene: RecScene?, sent: BleCallback?, restart: Boolean) {
        val rsp = DeviceFileService.request(sent) { agent, cb, reply ->
            agent.resumeRecord(System.currentTimeMillis() / 1000, RECORD_SOURCE, cb, reply)
        } as? OpRecordResumeInfo
        if (rsp?.status == 0) {
            isPaused = false
            scene?.let { GlobalDeviceState.recScene.postValue(it) }
        }
    }

    /**
     * Ends the recording (command 23 from [deviceRecordingType], its source). Its record is saved
     * and listed, unless [flag] asks to drop it: then it is deleted on the pen and on the phone.
     */
    suspend fun endRecord(flag: Boolean, deviceRecordingType: Int) {
        val rsp = DeviceFileService.request { agent, sent, reply -> agent.stopRecord(deviceRecordingType, sent, reply) } as? RecordStopRsp
            ?: return
        isPaused = false
        PreferencesUtil.getInstance().putLong("recording_session_key", 0L)
        if (flag) {
            DeviceFileService.deleteFile(rsp.sessionId, PreferencesUtil.getInstance().getInt("recorder_scene_key"))
            FileUtils.delete(AppStorageLocator.instance.getFilePath(rsp.sessionId))
        } else {
            saveRecorderFile(rsp.sessionId, rsp.fileSize)
        }
        FlowEventBus.post("RefreshRecorderFiles", "")
    }

    /**
     * 保存录音文件记录到数据库
     */
    internal suspend fun saveRecorderFile(sessionId: Long, fileSize: Long) {
        withContext(Dispatchers.IO) {
            val appFile = AppStorageLocator.instance.getFilePath(sessionId)
            if (!FileUtils.isFileExists(appFile)) {
                AppLog.d("未知错误，文件不存在，保存该实例不成功")
                return@withContext
            }

            // The filename key is built from this serial and the session id, so the duplicate
            // check below matches records by the same key.
            val deviceSn: String = PreferencesUtil.getInstance().getString("device_bind_sn_key")
            // 不做非常多的warn 和 error 判断了，直接判断是否已经有过了这条记录，是跳过
            if (RecordFilesRepository.INSTANCE.hasSameAllRecordFilesByUser(KeyBuilder.build(deviceSn, sessionId))) {
                AppLog.d("存在相同的文件，此次文件不做保存")
                return@withContext
            }

            // 如果不保存录音 则不执行存储逻辑
            if (!autoSyncEnabled) {
                AppLog.d("recordEndAndSaveDB = false，此次文件不做保存")
                // The flag only suppresses one save: skipping turns it back on, so the next
                // recording saves again. A missing or duplicate file returns earlier and leaves
                // the flag unchanged.
                autoSyncEnabled = true
                return@withContext
            }

            // The scene falls back to 1 when no scene value is set.
            val recordFilesEntity = RecordFileEntity(
                filename = KeyBuilder.build(deviceSn, sessionId),
                sessionId = sessionId,
                userId = deviceSn,
                isSync = false,
                fileDuration = DurationCalculator.durationMs(fileSize, 1),
                fileSize = fileSize,
                recScene = GlobalDeviceState.recScene.value?.type ?: 1,
            )
            RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(recordFilesEntity), true)
            // its audio is on the pen: queued for the device sync, which fetches it
            if (DeviceSyncManager.pendingKeys.putIfAbsent(recordFilesEntity.key, recordFilesEntity) == null) {
                DeviceSyncManager.syncQueue.add(recordFilesEntity)
                DeviceSyncManager.activeFiles.add(recordFilesEntity)
                DeviceSyncManager.addSyncEntity(recordFilesEntity)
            }
        }
    }

    /** Asks the pen for its recording scene; the reply updates GlobalDeviceState.recScene. */
    fun getRecScene() {
        bleAgent.getRecScene(session, SessionCallbacks.recSceneCallback)
    }

    /** Asks the pen whether it keeps the raw recording; the reply updates GlobalDeviceState.saveRawFileType. */
    fun getSaveRawFileSetting() {
        bleAgent.getSaveRawFile(session, SessionCallbacks.saveRawFileCallback)
    }

    /** Asks the pen for its mic gain; the reply updates GlobalDeviceState.micGain. */
    fun getMicGain() {
        bleAgent.getMicGain(session, SessionCallbacks.micGainCallback)
    }

    /** The pen's battery as its agent holds it, and its name asked again (the device page's header). */
    fun refreshDeviceState() {
        GlobalDeviceState.updateBatteryState(bleAgent.isCharging, bleAgent.batteryLevel)
        bleAgent.readName(session, SessionCallbacks.nameCallback)
    }

    /** Renames the pen (command 108); its reply (null: not done) carries the name it now has. */
    suspend fun setBleName(name: String): NameRsp? =
        (DeviceFileService.request { agent, sent, reply -> agent.setName(name, sent, reply) } as? NameRsp)
            ?.also { GlobalDeviceState.defaultDeviceName.postValue(it.name) }

    /** Removes the phone's Bluetooth bond with the pens of that name (an unbound pen pairs anew). */
    @SuppressLint("MissingPermission")
    fun removeBondedDevice(name: String) {
        BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.filter { it.name == name }?.forEach {
            it.javaClass.getMethod("removeBond").invoke(it)
        }
    }

    /** The end of a firmware push, told to RecorderManager's listeners (done, or its error). */
    val fotaPushListener = object : DeviceCallback {
        override fun otaPushFinish() = RecorderManager.getInstance().notifyOtaPushEnd(null)

        override fun otaPushError(error: Constants.OtaPushError) =
            RecorderManager.getInstance().notifyOtaPushEnd(CHOtaPushError.valueOf(error.name))
    }
}
