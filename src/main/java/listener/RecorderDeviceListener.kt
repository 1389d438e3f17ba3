/*
 * Declares every callback a recorder listener can receive, grouped under Bluetooth, Wi-Fi, device
 * state and firmware update. Each has an empty default body, so an implementer needs no stubs, and
 * a method added here leaves existing implementations compiling.
 */
package listener

import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHBluetoothStatus
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectBleFailed
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectWifiFailed
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHOtaPushError
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHWifiStatus
import app.ble.response.BaseRsp
import app.ble.response.FotaResult
import app.ble.response.StorageRsp
import j1.BleResponseAck
import j1.RecorderEvent
import j1.SignalLightEvent
import recorder.RecorderDevice

/**
 * The recorder's events, as RecorderManager hands them to its listeners. Every method does
 * nothing by default, so a listener overrides only the events it cares about.
 */
interface RecorderDeviceListener {

    // Bluetooth
    fun onBleEnabledChange(bleEnabled: Boolean) {}

    fun onScanBleDeviceReceiver(recorderDevice: RecorderDevice) {}

    fun onBtStatusChange(sn: String, status: CHBluetoothStatus) {}

    fun onBleConnectFail(sn: String, errType: CHConnectBleFailed) {}

    fun onBleConnected() {}

    fun onDisconnected() {}

    fun onConnectionInfoChanged(serialNumber: String, info: RecorderDevice) {}

    fun onResponseBLECallback(response: BaseRsp) {}

    /**
     * BleResponseAck is a marker interface with no members, so a listener must cast result to a
     * concrete reply type to read anything from it.
     */
    fun onResponseAck(sn: String, result: BleResponseAck) {}

    // Wi-Fi
    fun onWifiStatusChanged(status: CHWifiStatus, oldStatus: CHWifiStatus) {}

    fun onConnectWifiFailed(failed: CHConnectWifiFailed) {}

    fun onClientDisconnect() {}

    fun onTransferFinishing() {}

    // device state
    fun onSceneChanged(scene: Int) {}

    /**
     * storagePaths is nullable, so an override must handle a report that arrives without a
     * StorageRsp.
     */
    fun onStorageChanged(storageType: String, storagePaths: StorageRsp?) {}

    fun onChargingChanged(charging: Boolean) {}

    fun onRecordingFinished(sessionId: Long) {}

    fun onDeviceStatusUpdate(temperature: Double, radio: Double) {}

    /**
     * SignalLightEvent is also a RecorderEvent; this method adds the serial of the device it came
     * from, which onRecorderEvent does not carry.
     */
    fun onSignalLightStatus(deviceSn: String, event: SignalLightEvent) {}

    /**
     * evt is a sealed RecorderEvent, such as SignalLightEvent or ErrorEvent, which a listener
     * tells apart by type checks.
     */
    fun onRecorderEvent(evt: RecorderEvent) {}

    fun onDeviceReset() {}

    fun onDeviceUpdated() {}

    fun onRefresh() {}

    // firmware update
    fun onOtaPushProgress(percent: Double) {}

    fun onOtaPushSpeed(speed: Double, implTime: Double) {}

    fun onOtaPushError(status: CHOtaPushError) {}

    fun onOtaPushComplete() {}

    /**
     * Unlike the other firmware callbacks, this one names the device by sn and carries the pen's
     * FotaResult reply.
     */
    fun onOtaPushResult(sn: String, result: FotaResult) {}
}
