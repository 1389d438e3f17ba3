package app.ble;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;

import app.ble.response.StickAnglesInfo;
import app.ble.response.FotaResult;
import app.ble.response.OpRecordPauseInfo;
import app.ble.response.OpRecordResumeInfo;
import app.ble.response.RecordStartRsp;
import app.ble.response.StatusRsp;
import app.ble.response.RecordStopRsp;
import app.ble.response.LogSyncStopInfo;
import app.ble.response.StorageRsp;
import app.ble.response.LogSyncEndInfo;
import app.ble.response.DeviceStatusRsp;

/**
 * Device events raised by the BLE agent. Every method except deviceNewFeature,
 * scanBleDeviceReceiver and scanFail names the device it concerns.
 */
public interface BleAgentCallback {
    void batteryLevelUpdate(String deviceId, int level);

    void bleConnectFail(String deviceId, Constants.ConnectBleFailed reason);

    void bleConnectStage(String deviceId, String stage, String detail);

    void btStatusChange(String deviceId, BluetoothStatus status);

    void chargingStatusChange(String deviceId, boolean charging);

    void deviceFotaResult(String deviceId, FotaResult fotaResult);

    void deviceLogSyncEnd(String deviceId, LogSyncEndInfo logSyncEndInfo);

    void deviceLogSyncStop(String deviceId, LogSyncStopInfo logSyncStopInfo);

    void deviceNewFeature(byte[] data);

    void deviceOpRecordPause(String deviceId, OpRecordPauseInfo opRecordPauseInfo);

    void deviceOpRecordResume(String deviceId, OpRecordResumeInfo opRecordResumeInfo);

    void deviceOpRecordStart(String deviceId, RecordStartRsp recordStartRsp);

    void deviceOpRecordStop(String deviceId, RecordStopRsp recordStopRsp);

    void deviceOpStorageRsp(String deviceId, StorageRsp storageRsp);

    /**
     * Raw status bytes, while deviceStatusRsp delivers the parsed form.
     */
    void deviceStatusDetailed(String deviceId, byte[] data);

    void deviceStatusRsp(String deviceId, DeviceStatusRsp deviceStatusRsp);

    void deviceSwitchWifiMode(String deviceId, StatusRsp statusRsp);

    void deviceWifiSyncStartRsp(String deviceId, int status);

    void handshakeWaitSure(String deviceId, long timeout);

    void motorStatus(String deviceId, int status);

    /**
     * Reports the MTU along with whether the change succeeded.
     */
    void mtuChange(String deviceId, int mtu, boolean success);

    void rssiChange(String deviceId, int rssi);

    void scanBleDeviceReceiver(BleDevice bleDevice);

    void scanFail(Constants.ScanFailed reason);

    void sendMoreFailDisconnect(String deviceId);

    void stickAngles(String deviceId, StickAnglesInfo stickAnglesInfo);
}
