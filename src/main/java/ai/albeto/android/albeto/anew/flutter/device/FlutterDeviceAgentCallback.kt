package ai.albeto.android.albeto.anew.flutter.device

import app.ble.BleAgentCallback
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import reply.TipsMsg
import reply.WifiCloseMsg
import wifi.DeviceListener

/**
 * The pen SDK's events, turned into the device channel's listener/… events for Dart. A failed
 * connect (the licence check's refusal among them) is reported as its stage "connect_fail" with
 * the reason as detail; a dropped link as the stage "disconnected".
 */
object FlutterDeviceAgentCallback : BleAgentCallback {
    const val STAGE_CONNECT_FAIL = "connect_fail"
    const val STAGE_CONNECTED = "connected"
    const val STAGE_DISCONNECTED = "disconnected"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private fun post(event: suspend () -> Unit) {
        scope.launch { event() }
    }

    private fun battery() = FlutterDeviceManager.getBleAgent().let { agent ->
        post { notifyBatteryState(agent.isCharging, agent.batteryLevel) }
    }

    /** The app's own OTA push ends: reported as the pen's finish reply (command 51) with the status. */
    internal fun fota(status: Int) =
        post { deviceFotaResult(FotaResult(byteArrayOf(1, 51, 0, 0, 0, 0, 0, status.toByte()))) }

    override fun batteryLevelUpdate(deviceId: String?, level: Int) = battery()

    override fun chargingStatusChange(deviceId: String?, charging: Boolean) = battery()

    override fun bleConnectFail(deviceId: String?, reason: Constants.ConnectBleFailed) =
        post { ai.albeto.android.albeto.anew.flutter.device.bleConnectStage(deviceId, STAGE_CONNECT_FAIL, reason.name) }

    override fun bleConnectStage(deviceId: String?, stage: String, detail: String?) =
        post { ai.albeto.android.albeto.anew.flutter.device.bleConnectStage(deviceId, stage, detail ?: "") }

    override fun btStatusChange(deviceId: String?, status: BluetoothStatus) {
        when (status) {
            BluetoothStatus.CONNECTED -> post { ai.albeto.android.albeto.anew.flutter.device.bleConnectStage(deviceId, STAGE_CONNECTED, "") }
            BluetoothStatus.DISCONNECTED -> post { ai.albeto.android.albeto.anew.flutter.device.bleConnectStage(deviceId, STAGE_DISCONNECTED, "") }
            else -> {}
        }
    }

    override fun deviceFotaResult(deviceId: String?, fotaResult: FotaResult) = post { deviceFotaResult(fotaResult) }

    override fun deviceLogSyncEnd(deviceId: String?, logSyncEndInfo: LogSyncEndInfo?) {}

    override fun deviceLogSyncStop(deviceId: String?, logSyncStopInfo: LogSyncStopInfo?) = post { onStopSyncDeviceLogFile() }

    override fun deviceNewFeature(data: ByteArray?) {}

    override fun deviceOpRecordPause(deviceId: String?, info: OpRecordPauseInfo) = post {
        onRecordState(FlutterDeviceManager.RECORD_PAUSE, deviceId ?: "", mapOf("sessionId" to info.sessionId, "status" to info.status))
    }

    override fun deviceOpRecordResume(deviceId: String?, info: OpRecordResumeInfo) = post {
        onRecordState(FlutterDeviceManager.RECORD_RESUME, deviceId ?: "", mapOf("sessionId" to info.sessionId, "status" to info.status))
    }

    override fun deviceOpRecordStart(deviceId: String?, rsp: RecordStartRsp) = post {
        onRecordState(FlutterDeviceManager.RECORD_START, deviceId ?: "", mapOf("sessionId" to rsp.sessionId, "status" to rsp.status, "scene" to rsp.scene))
    }

    override fun deviceOpRecordStop(deviceId: String?, rsp: RecordStopRsp) = post { FlutterDeviceManager.recordStopped(rsp) }

    override fun deviceOpStorageRsp(deviceId: String?, rsp: StorageRsp) = post { onStorage(rsp.total, rsp.free, rsp.duration) }

    override fun deviceStatusDetailed(deviceId: String?, data: ByteArray?) {}

    override fun deviceStatusRsp(deviceId: String?, rsp: DeviceStatusRsp?) {}

    override fun deviceSwitchWifiMode(deviceId: String?, statusRsp: StatusRsp?) {}

    override fun deviceWifiSyncStartRsp(deviceId: String?, status: Int) = post { deviceWifiSyncStart(status) }

    override fun handshakeWaitSure(deviceId: String?, timeout: Long) {}

    override fun motorStatus(deviceId: String?, status: Int) {}

    override fun mtuChange(deviceId: String?, mtu: Int, success: Boolean) {}

    override fun rssiChange(deviceId: String?, rssi: Int) {}

    /** Each new pen found sends the whole list found since the scan started. */
    override fun scanBleDeviceReceiver(bleDevice: BleDevice) {
        post {
            FlutterDeviceManager.scanned[bleDevice.macAddress] = bleDevice
            notifyBleScan(FlutterDeviceManager.scanned.values.map {
                FlutterDeviceManager.DeviceInfoEntity(it.name, it.macAddress, it.rssi, it.serialNumber, it.manufacturerCode,
                    it.projectCode, it.versionPrefix, it.buildNumber, it.bindInfo, it.portVersion)
            })
        }
    }

    override fun scanFail(reason: Constants.ScanFailed?) {}

    override fun sendMoreFailDisconnect(deviceId: String?) {}

    override fun stickAngles(deviceId: String?, stickAnglesInfo: StickAnglesInfo?) {}

    /** The pen's Wi-Fi link: its state goes to Dart as onWiFiState (the WifiStatus's ordinal). */
    val wifi = object : DeviceListener {
        override fun batteryLevelUpdate(isCharging: Boolean, batteryLevel: Int, batteryVoltage: Int) =
            post { notifyBatteryState(isCharging, batteryLevel) }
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
        override fun wifiStatusChange(oldStatus: WifiStatus?, status: WifiStatus) = post { onWiFiState(status.ordinal) }
    }
}
