package listener

import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHBluetoothStatus
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectBleFailed
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectWifiFailed
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHOtaPushError
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHWifiStatus
import deviceinfo.ConnectionInfo
import h1.DeviceHolder
import j1.BleResponse
import j1.BleResponseAck
import j1.OtaPushResult
import j1.RecorderEvent
import j1.SignalLightEvent
import state.RecordingState
import state.StoragePaths

/**
 * The recorder's events, as RecorderManager hands them to its listeners. Every method does
 * nothing by default, so a listener overrides only the events it cares about.
 */
interface RecorderDeviceListener {

    // Bluetooth
    fun onBleEnabledChange(bleEnabled: Boolean) {}

    fun onScanBleDeviceReceiver(recorderDevice: DeviceHolder) {}

    fun onBtStatusChange(sn: String, status: CHBluetoothStatus) {}

    fun onBleConnectFail(sn: String, errType: CHConnectBleFailed) {}

    fun onBleConnected() {}

    fun onDisconnected() {}

    fun onConnectionInfoChanged(serialNumber: String, info: ConnectionInfo) {}

    fun onResponseBLECallback(response: BleResponse) {}

    fun onResponseAck(sn: String, result: BleResponseAck) {}

    // Wi-Fi
    fun onWifiStatusChanged(status: CHWifiStatus, oldStatus: CHWifiStatus) {}

    fun onConnectWifiFailed(failed: CHConnectWifiFailed) {}

    fun onClientDisconnect() {}

    fun onTransferFinishing() {}

    // device state
    fun onSceneChanged(scene: RecordingState) {}

    fun onStorageChanged(storageType: String, storagePaths: StoragePaths?) {}

    fun onChargingChanged(charging: Boolean) {}

    fun onRecordingFinished(sessionId: Long) {}

    fun onDeviceStatusUpdate(temperature: Double, radio: Double) {}

    fun onSignalLightStatus(deviceSn: String, event: SignalLightEvent) {}

    fun onRecorderEvent(evt: RecorderEvent) {}

    fun onDeviceReset() {}

    fun onDeviceUpdated() {}

    fun onRefresh() {}

    // firmware update
    fun onOtaPushProgress(percent: Double) {}

    fun onOtaPushSpeed(speed: Double, implTime: Double) {}

    fun onOtaPushError(status: CHOtaPushError) {}

    fun onOtaPushComplete() {}

    fun onOtaPushResult(sn: String, result: OtaPushResult) {}
}
