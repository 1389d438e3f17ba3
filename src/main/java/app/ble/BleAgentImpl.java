package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ble.BleDeviceApi;

import callback.ActiveCallback;
import callback.BleCallback;
import callback.BleError;
import callback.DeviceCallback;
import callback.ProgressListener;

import pen.wifi.request.BatteryInfoReq;
import pen.wifi.request.ClearAllFilesReq;
import pen.wifi.request.BoolSettingReq;
import pen.wifi.request.DeleteWifiReq;
import pen.wifi.request.DepairReq;
import pen.wifi.request.GetFlashCidReq;
import pen.wifi.request.DeviceStatusReq;
import pen.wifi.request.EnableReq;
import pen.wifi.request.FeatureQueryReq;
import pen.wifi.request.FileListReq;
import pen.wifi.request.GetDeviceStatusReq;
import pen.wifi.request.GetWifiInfoReq;
import pen.wifi.request.TwoIntSettingReq;
import pen.wifi.request.HandShakeReq;
import pen.wifi.request.TwoIntCommandReq;
import pen.wifi.request.LogSyncStopReq;
import pen.wifi.request.SetLedStateReq;
import pen.wifi.request.SyncAppFileDataReq;
import pen.wifi.request.GetLedStateReq;
import pen.wifi.request.HeaderOnlyReq;
import pen.wifi.request.ReadNameReq;
import pen.wifi.request.ReadWifiModeReq;
import pen.wifi.request.RecordPauseReq;
import pen.wifi.request.RecordResumeReq;
import pen.wifi.request.RecordStartReq;
import pen.wifi.request.RecordStopReq;
import pen.wifi.request.SyncAppFileInfoReq;
import pen.wifi.request.GetRecordTagsReq;
import pen.wifi.request.RsaDataReq;
import pen.wifi.request.RsaSignatureReq;
import pen.wifi.request.SetKeyReq;
import pen.wifi.request.IntSettingReq;
import pen.wifi.request.SetNameReq;
import pen.wifi.request.SetWifiReq;
import pen.wifi.request.SettingReq;
import pen.wifi.request.StatisticsSyncReq;
import pen.wifi.request.StorageReq;
import pen.wifi.request.SyncFileReq;
import pen.wifi.request.SyncRecFileStopReq;
import pen.wifi.request.SyncTimeReq;
import pen.wifi.request.TestWifiInfoReq;
import pen.wifi.request.TestWifiResultReq;
import pen.wifi.request.TimeoutReq;
import pen.wifi.request.TwoHandshakeReq;
import pen.wifi.request.GetSyncInIdleWifiListReq;
import pen.wifi.request.WifiModeReq;
import pen.wifi.request.FileDataCheckReq;

import app.ble.response.BatteryInfoRsp;
import app.ble.response.ClearRecordFileRsp;
import app.ble.response.BoolSettingRsp;
import app.ble.response.CommonSettingsRsp;
import app.ble.response.DeleteWifiRsp;
import app.ble.response.DepairRsp;
import app.ble.response.GetFlashCidRsp;
import app.ble.response.DeviceStatusRsp;
import app.ble.response.EnableRsp;
import app.ble.response.FotaResult;
import app.ble.response.GetDeviceStatusRsp;
import app.ble.response.GetSsnRsp;
import app.ble.response.GetWifiInfoRsp;
import app.ble.response.GoalRsp;
import app.ble.response.HandshakeRsp;
import app.ble.response.LogFileRsp;
import app.ble.response.LogIndexRsp;
import app.ble.response.LogSyncEndInfo;
import app.ble.response.LogSyncStopInfo;
import app.ble.response.NameRsp;
import app.ble.response.GetLedStatusRsp;
import app.ble.response.OpRecordPauseInfo;
import app.ble.response.OpRecordResumeInfo;
import app.ble.response.RecFileDelRsp;
import app.ble.response.GetLedStatusCompatRsp;
import app.ble.response.ResetFindMyRsp;
import app.ble.response.StatusRsp;
import app.ble.response.RecordStartRsp;
import app.ble.response.RecordStopRsp;
import app.ble.response.SetSoundPlusKeyRsp;
import app.ble.response.SetModeRsp;
import app.ble.response.SetWifiRsp;
import app.ble.response.StickAnglesInfo;
import app.ble.response.StorageRsp;
import app.ble.response.SyncRecFileStopRsp;
import app.ble.response.SyncStatFileRsp;
import app.ble.response.SyncTimeRsp;
import app.ble.response.TestWifiInfoRsp;
import app.ble.response.TestWifiResultRsp;
import app.ble.response.SyncRecFileDelRsp;
import app.ble.response.SyncInIdleWifiListRsp;
import app.ble.response.WifiSyncStartRsp;
import app.ble.response.FileDataCheckRsp;

import app.agent.DeviceAgent;

import app.ble2.AsyncUtils;
import app.ble2.BleScanUtils;
import app.ble2.ByteUtils;
import app.ble2.FileListAssembler;
import app.ble2.OtaPushHelper;
import app.ble2.PenLog;
import app.ble2.RecorderApiClient;
import app.ble2.StatisticsHelper;
import app.ble2.TagsHelper;

import sync.FileSyncListener;

public class BleAgentImpl implements BleDeviceApi {
    /**
     * Bind token, taken from the uuid argument of connect and sent in both handshake requests.
     * handShake fails the attempt with UUID_IS_EMPTY when it is null or empty, and clearState
     * copies it to lastBindToken before nulling it.
     */
    public String bindToken;
    /**
     * Passed into every RsaSignatureReq packet. connect sets it, and clearState and destroy clear
     * it.
     */
    public boolean reconnect;
    /**
     * authCode and authExtra are sent only in the second handshake request. reconnect() passes
     * null for both, so a reconnect carries neither.
     */
    public String authCode;
    public String authExtra;
    /**
     * Build number from a successful handshake reply, and 0 before any. Several reply parsers take
     * it as an argument, and pauseRecord and resumeRecord send a zero timestamp while it is below
     * 7. clearState does not reset it, so it keeps the last device's value until the next
     * handshake succeeds.
     */
    public int firmwareVersion;
    /**
     * Copied from the handshake reply's getValue and returned unchanged by getMaxDataLength.
     */
    public int maxDataLength;
    /**
     * Taken from the handshake reply's getPortVersion. The setup chain itself branches on
     * bleDevice.getPortVersion instead, which comes from the scanned device.
     */
    public int deviceType;
    /**
     * Copied from the reply's getDuration. The handshake also writes it into
     * DeviceAgent.scaleFactor and sets DeviceAgent.scaledLimit to 80 times it, so 2 channels give
     * a limit of 160.
     */
    public int audioChannel;
    /**
     * Device of the current attempt, set by connect and nulled by clearState. Many setup steps
     * call methods on it without a null check, so they depend on being reached only while an
     * attempt is live.
     */
    public BleDevice bleDevice;
    /**
     * The device and bind token of the last link, kept by clearState for reconnect (on the agent
     * that DeviceAgent makes active after a disconnect).
     */
    private static BleDevice lastDevice;
    /**
     * Pairs with lastDevice. Both fields are static, so every agent instance shares them and the
     * most recent clearState on any agent decides what reconnect uses.
     */
    private static String lastBindToken;
    /**
     * App callback installed by setCallback. Most listener paths check it before posting; if it
     * becomes null before a posted task runs, that task's try block catches the resulting
     * exception and only logs it.
     */
    public BleAgentCallback deviceCallback;
    public final String tag = "BleAgentImpl";
    /**
     * -1 means unknown. clearState restores -1, so the first battery frame after a reconnect
     * always differs and is reported.
     */
    public int batteryLevel = -1;
    public boolean charging = false;
    /**
     * True once a handshake reply with status 0 arrives. The GATT link can be up while this is
     * false, and getConnectionStatus reports that state as CONNECTING. isConnected requires both
     * this flag and the link.
     */
    public boolean connected = false;
    /**
     * Set only by a successful reply to the first, single-step handshake. When the client is not
     * authorized, notifyConnectFail uses it to choose an unbind (depair) request over a plain
     * disconnect.
     */
    public boolean handshakeOk = false;
    /**
     * supportWifi, noNsAgc and isOggAudio are copied from the handshake reply's getFree, getTotal
     * and getSize respectively, and clearState leaves them unchanged.
     */
    public boolean supportWifi = false;
    public boolean noNsAgc = false;
    public boolean isOggAudio = false;
    /**
     * Used only as the fallback deadline for a bound pen in scheduleHandshakeTimeout. connect
     * applies its own literal 10000 when it is given a negative timeout.
     */
    public final long connectTimeout = 10000L;//默认超时时间
    public final long handshakeTimeout = 30000L;//默认handshake等待超时时间
    /**
     * Handshake wait for the current attempt: the connect argument, or 30000 when that argument is
     * negative. It is -1 before the first connect.
     */
    public long handshakeTimeoutMs = -1L;//handshake等待超时时间
    /**
     * Set by disconnect() and cleared by connect(). On DISCONNECTED it makes a drop before setup
     * finished count as a plain status change instead of a connection-lost failure.
     */
    public boolean userDisconnect = false;
    /**
     * Copied from DeviceStatusRsp.isStatusFlag by both device-status paths and reset by
     * clearState.
     */
    public boolean statusFlag = false;
    /**
     * Updated from device-status frames, from record start, stop, pause and resume replies, and
     * from type 20 and 23 notifications. clearState does not touch it.
     */
    public boolean recording = false;
    /**
     * Re-entry guard for connect. It is cleared when connectWithTimeout returns, which happens
     * once the GATT connect call has been issued, not when setup completes.
     */
    public boolean connecting = false;
    /**
     * Index of the log file being synced, or -1 when no log sync is active. It is volatile because
     * send and reply callbacks write it, while the parsing of type 5 log frames reads it.
     */
    public volatile int logIndex = -1;
    /**
     * batteryRetryCount and syncTimeRetryCount count failures in the setup battery query and time
     * sync. Each is set to 0 before its chain starts, and the chain gives up once the count passes
     * 3.
     */
    public int batteryRetryCount = 0;
    public int syncTimeRetryCount = 0;
    public int retryCounter = 0;
    /**
     * Cleared whenever a file sync starts or stops. The sync packet handlers read and write it
     * through the static accessors at the end of the class.
     */
    public boolean statisticsPending = false;
    /**
     * Consecutive failed sends of a retrying file sync; onSyncFileSendResult increments and resets
     * it.
     */
    public int errorRetryCount = 0;

    /**
     * Installed on bleOperation by the constructor. Its overridden callbacks are the entry points
     * for link events and incoming frames. Each notify* helper makes one app callback with the
     * current serial number and only logs an exception thrown from it, so a failing app callback
     * never interrupts frame handling.
     */
    public final BluetoothLeOperation.ConnectionListener bleListener = new BluetoothLeOperation.ConnectionListener() {
        // Status changes go to the app on the main thread, whereas the frame-driven events below
        // run as named background tasks.
        public final void notifyBtStatusChange(BluetoothStatus btStatus) {
            if (deviceCallback != null) {
                AsyncUtils.runOnMainThread(() -> notifyBtStatusChangeMain(btStatus));
            }
        }

        // Reports the batteryLevel field, which onBatteryLevel has already set to battery. The
        // argument itself appears only in the log text.
        public final void notifyBatteryLevel(int battery) {
            try {
                deviceCallback.batteryLevelUpdate(getSerialNumber(), batteryLevel);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "batteryLevelUpdate-" + battery);
            }
        }

        public final void notifyDeviceOpRecordStop(RecordStopRsp info) {
            try {
                deviceCallback.deviceOpRecordStop(getSerialNumber(), info);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceOpRecordStop-" + info);
            }
        }

        public final void notifyDeviceLogSyncEnd(LogSyncEndInfo info) {
            try {
                deviceCallback.deviceLogSyncEnd(getSerialNumber(), info);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceLogSyncEnd-" + info);
            }
        }

        public final void notifyDeviceLogSyncStop(LogSyncStopInfo info) {
            try {
                deviceCallback.deviceLogSyncStop(getSerialNumber(), info);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceLogSyncStop-" + info);
            }
        }

        public final void notifyDeviceOpStorageRsp(StorageRsp info) {
            try {
                deviceCallback.deviceOpStorageRsp(getSerialNumber(), info);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceOpStorageRsp-" + info);
            }
        }

        public final void notifyDeviceFotaResult(FotaResult result) {
            try {
                new StringBuilder().append("蓝牙监控 STICK_FOTA_RESULT_IND: ").append(result);
                deviceCallback.deviceFotaResult(getSerialNumber(), result);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceFotaResult-" + result);
            }
        }

        public final void notifyDeviceStatusRsp(DeviceStatusRsp info) {
            try {
                deviceCallback.deviceStatusRsp(getSerialNumber(), info);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceStatusRsp-" + info);
            }
        }

        // Receives the four status bytes that onData copies out of a type 141 frame.
        public final void notifyDeviceStatusDetailed(byte[] data) {
            try {
                deviceCallback.deviceStatusDetailed(getSerialNumber(), data);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceStatusDetailed failed");
            }
        }

        // Only the session id of the reply is forwarded to the app.
        public final void notifyWifiSyncStartRsp(WifiSyncStartRsp info) {
            try {
                deviceCallback.deviceWifiSyncStartRsp(getSerialNumber(), info.getSessionId());
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "getWifiSyncStartRsp-" + info);
            }
        }

        public final void notifyBatteryLevelUpdate() {
            try {
                deviceCallback.batteryLevelUpdate(getSerialNumber(), batteryLevel);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "batteryLevelUpdate");
            }
        }

        public final void notifyChargingStatusChange() {
            try {
                deviceCallback.chargingStatusChange(getSerialNumber(), charging);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "chargingStatusChange");
            }
        }

        public final void notifySwitchWifiMode(StatusRsp info) {
            try {
                deviceCallback.deviceSwitchWifiMode(getSerialNumber(), info);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceSwitchWifiMode-" + info);
            }
        }

        public final void notifyDeviceOpRecordPause(OpRecordPauseInfo info) {
            try {
                deviceCallback.deviceOpRecordPause(getSerialNumber(), info);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceOpRecordPause-" + info);
            }
        }

        public final void notifyDeviceOpRecordResume(OpRecordResumeInfo info) {
            try {
                deviceCallback.deviceOpRecordResume(getSerialNumber(), info);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceOpRecordResume-" + info);
            }
        }

        // Unlike the other notifications, this one passes no serial number, only the feature bytes
        // with the frame header removed.
        public final void notifyNewFeature(byte[] data) {
            try {
                deviceCallback.deviceNewFeature(data);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "newFeature-");
            }
        }

        // Logs a non-null data array as a successful send. flag is the error code from the send
        // callback.
        public final void logNewFeatureSendResult(byte[] data, int flag) {
            PenLog.debug("BleAgentImpl", "NEW_FEATURE-FeatureReq发送结果: " +
                    (data != null ? "成功" : "失败") + ", 错误码: " + flag);
        }

        @Override
        public void onDeviceFound(ScanResult scanResult) {
            // Scan results are parsed on a named background task instead of the scanner's callback
            // thread.
            AsyncUtils.runAsyncNamed(() -> handleScanResult(scanResult), "scanBaleDeviceReceiver");
        }

        public final void logNewFeatureResponse(byte[] resData) {
            PenLog.debug("BleAgentImpl", "NEW_FEATURE-FeatureReq收到响应: " +
                    TntBleCommUtils.getInstance().bytesToHex(resData));
        }

        @Override
        public void onData(byte[] data) {
            // Only frames whose first byte is 1 are handled. The unsigned 16-bit value at offset 1
            // selects the message type used by the switch below.
            TntBleCommUtils utils = TntBleCommUtils.getInstance();
            if (utils.readUint8(data, 0) != 1) {
                return;
            }
            int dataType = TntBleCommUtils.getInstance().readUint16(data, 1);
            new StringBuilder().append("蓝牙监控 bleNotify: ").append(dataType).append(" data=")
                    .append(new String(data));

            // Each case parses the frame into its response type and treats a parse exception as no
            // event. Shared fields are updated on this thread before the app callback is posted to
            // a named background task.
            switch (dataType) {
                case 3: {
                    DeviceStatusRsp deviceStatusRsp = null;
                    try {
                        deviceStatusRsp = new DeviceStatusRsp(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (deviceCallback != null && deviceStatusRsp != null) {
                        statusFlag = deviceStatusRsp.isStatusFlag();
                        // Only the raw status value 4099 counts as recording; any other status
                        // sets recording to false.
                        recording = deviceStatusRsp.getRawStatus() == 4099L;
                        DeviceStatusRsp statusInfo = deviceStatusRsp;
                        AsyncUtils.runAsyncNamed(() -> notifyDeviceStatusRsp(statusInfo), "deviceStatusRsp");
                    }
                    break;
                }
                case 6: {
                    StorageRsp storageRsp = null;
                    try {
                        storageRsp = new StorageRsp(data);
                    } catch (Exception e) {
                    }
                    if (deviceCallback != null && storageRsp != null) {
                        StorageRsp storageInfo = storageRsp;
                        AsyncUtils.runAsyncNamed(() -> notifyDeviceOpStorageRsp(storageInfo), "deviceOpStorageRsp");
                    }
                    break;
                }
                case 36: {
                    StickAnglesInfo stick = null;
                    try {
                        stick = new StickAnglesInfo(data);
                    } catch (Exception e) {
                    }
                    if (deviceCallback != null && stick != null) {
                        StickAnglesInfo stickInfo = stick;
                        AsyncUtils.runAsyncNamed(() -> notifyStickAngles(stickInfo), "AnglesRsp");
                    }
                    break;
                }
                case 40: {
                    // The motor status is the byte at offset 3, read without checking the frame
                    // length.
                    int stickMotor = TntBleCommUtils.getInstance().readUint8(data, 3);
                    if (deviceCallback != null) {
                        AsyncUtils.runAsyncNamed(() -> notifyMotorStatus(stickMotor), "stickMotorStatus");
                    }
                    break;
                }
                case 50: {
                    FotaResult fotaResult = null;
                    try {
                        fotaResult = new FotaResult(data);
                    } catch (Exception e) {
                    }
                    if (deviceCallback != null && fotaResult != null) {
                        FotaResult fotaInfo = fotaResult;
                        AsyncUtils.runAsyncNamed(() -> notifyDeviceFotaResult(fotaInfo), "deviceFotaResult");
                    }
                    break;
                }
                case 126: {
                    WifiSyncStartRsp wifiSyncStartRsp = null;
                    try {
                        wifiSyncStartRsp = new WifiSyncStartRsp(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (deviceCallback != null && wifiSyncStartRsp != null) {
                        WifiSyncStartRsp wifiSyncInfo = wifiSyncStartRsp;
                        AsyncUtils.runAsyncNamed(() -> notifyWifiSyncStartRsp(wifiSyncInfo), "getWifiSyncStartRsp");
                    }
                    break;
                }
                case 138: {
                    PenLog.debug("BleAgentImpl", "DEV_NEW_FEATURE_REQ收到的数据: " + TntBleCommUtils.getInstance().bytesToHex(data));
                    // skip the 3-byte header before handing the feature bytes on
                    if (data != null && data.length > 3) {
                        byte[] parsedFeatureData = new byte[data.length - 3];
                        System.arraycopy(data, 3, parsedFeatureData, 0, data.length - 3);
                        PenLog.debug("BleAgentImpl", "NEW_FEATURE-原始数据: " + TntBleCommUtils.getInstance().bytesToHex(data));
                        PenLog.debug("BleAgentImpl", "NEW_FEATURE-处理后数据: " + TntBleCommUtils.getInstance().bytesToHex(parsedFeatureData));
                        data = parsedFeatureData;
                    } else {
                        PenLog.warn("BleAgentImpl", "NEW_FEATURE-数据长度不足，无法跳过offset，原始数据: " + TntBleCommUtils.getInstance().bytesToHex(data));
                    }
                    // By now data holds the feature bytes without the 3-byte header. When the
                    // frame was too short, data is the whole original frame.
                    byte[] finalData = data;
                    AsyncUtils.runAsyncNamed(() -> notifyNewFeature(finalData), "newFeature");
                    // Bit value 8 of the first feature byte switches logging on bleOperation: a
                    // first byte of 0x0C gives true, 0x04 gives false, and an empty array gives
                    // false.
                    boolean wifiAesSupported = data.length > 0 && (data[0] & 8) != 0;
                    bleOperation.setLogEnabled(wifiAesSupported);
                    PenLog.info("BleAgentImpl", "NEW_FEATURE-设备WiFi AES支持: " + wifiAesSupported);
                    // A FeatureQueryReq is sent after every type 138 frame. Its send result and
                    // reply go only to the two log helpers, and the returned boolean appears in
                    // the log line.
                    PenLog.debug("BleAgentImpl", "NEW_FEATURE-FeatureReq发送状态: " +
                            bleOperation.sendData(new int[]{138}, new FeatureQueryReq().toBytes(),
                                    (reqData, flag) -> logNewFeatureSendResult(reqData, flag), resData -> logNewFeatureResponse(resData)));
                    break;
                }
                case 141:
                    // A valid frame needs the 3-byte header plus 4 status bytes. With 7 or more
                    // bytes, bytes 3 to 6 are passed on; a shorter frame, or a missing callback,
                    // only produces a log line.
                    if (data.length >= 7 && deviceCallback != null) {
                        final byte[] statusData = new byte[4];
                        System.arraycopy(data, 3, statusData, 0, 4);
                        AsyncUtils.runAsyncNamed(() -> notifyDeviceStatusDetailed(statusData), "deviceStatusDetailed");
                    } else {
                        PenLog.warn("BleAgentImpl", "Invalid device status response data length: " + data.length);
                    }
                    break;
                case 9: {
                    BatteryInfoRsp rsp = null;
                    try {
                        rsp = new BatteryInfoRsp(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (rsp != null) {
                        // Level and charging are each reported only when they differ from the
                        // stored value. After clearState the level is -1, so the first frame
                        // always reports it.
                        if (batteryLevel != rsp.getBatteryLevel()) {
                            batteryLevel = rsp.getBatteryLevel();
                            if (deviceCallback != null) {
                                AsyncUtils.runAsyncNamed(() -> notifyBatteryLevelUpdate(), "batteryLevelUpdate");
                            }
                        }

                        //充电状态变化回调
                        if (charging != rsp.isCharging()) {
                            charging = rsp.isCharging();
                            if (deviceCallback != null) {
                                AsyncUtils.runAsyncNamed(() -> notifyChargingStatusChange(), "chargingStatusChange");
                            }
                        }
                    }
                    break;
                }
                case 10: {
                    StatusRsp switchInfo = null;
                    try {
                        switchInfo = new StatusRsp(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (deviceCallback != null && switchInfo != null) {
                        StatusRsp modeInfo = switchInfo;
                        AsyncUtils.runAsyncNamed(() -> notifySwitchWifiMode(modeInfo), "deviceSwitchWifiMode");
                    }
                    break;
                }
                case 144: {
                    LogSyncEndInfo logSyncEndInfo = null;
                    try {
                        logSyncEndInfo = new LogSyncEndInfo(data);
                    } catch (Exception e) {
                    }
                    if (deviceCallback != null && logSyncEndInfo != null) {
                        LogSyncEndInfo endInfo = logSyncEndInfo;
                        AsyncUtils.runAsyncNamed(() -> notifyDeviceLogSyncEnd(endInfo), "deviceLogSyncEnd");
                    }
                    break;
                }
                case 145: {
                    LogSyncStopInfo logSyncStopInfo = null;
                    try {
                        logSyncStopInfo = new LogSyncStopInfo(data);
                    } catch (Exception e) {
                    }
                    if (deviceCallback != null && logSyncStopInfo != null) {
                        LogSyncStopInfo stopInfo = logSyncStopInfo;
                        AsyncUtils.runAsyncNamed(() -> notifyDeviceLogSyncStop(stopInfo), "deviceLogSyncStop");
                    }
                    // The device ended log sync on its own. Besides reporting, the log index
                    // returns to -1 and the type 144 handler that startLogSync registered is
                    // removed from bleOperation.
                    clearLogIndex();
                    if (bleOperation != null) {
                        bleOperation.removeResponse(144);
                    }
                    break;
                }
                case 20: {
                    // recording is set before parsing, so it changes even when the frame cannot be
                    // parsed. Case 23 does the same with false.
                    recording = true;
                    RecordStartRsp recordStartRsp = null;
                    try {
                        recordStartRsp = new RecordStartRsp(data);
                    } catch (Exception e) {
                    }
                    if (deviceCallback != null && recordStartRsp != null) {
                        RecordStartRsp startInfo = recordStartRsp;
                        AsyncUtils.runAsyncNamed(() -> notifyDeviceOpRecordStart(startInfo), "deviceOpRecordStart");
                    }
                    break;
                }
                case 21: {
                    OpRecordPauseInfo pauseRsp = null;
                    try {
                        pauseRsp = new OpRecordPauseInfo(data);
                    } catch (Exception e) {
                    }
                    if (deviceCallback != null && pauseRsp != null) {
                        OpRecordPauseInfo pauseInfo = pauseRsp;
                        AsyncUtils.runAsyncNamed(() -> notifyDeviceOpRecordPause(pauseInfo), "deviceOpRecordPause");
                    }
                    break;
                }
                case 22: {
                    OpRecordResumeInfo resumeRsp = null;
                    try {
                        resumeRsp = new OpRecordResumeInfo(data);
                    } catch (Exception e) {
                    }
                    if (deviceCallback != null && resumeRsp != null) {
                        OpRecordResumeInfo resumeInfo = resumeRsp;
                        AsyncUtils.runAsyncNamed(() -> notifyDeviceOpRecordResume(resumeInfo), "deviceOpRecordResume");
                    }
                    break;
                }
                case 23: {
                    recording = false;
                    RecordStopRsp recordStopRsp = null;
                    try {
                        recordStopRsp = new RecordStopRsp(data);
                    } catch (Exception e) {
                    }
                    if (deviceCallback != null && recordStopRsp != null) {
                        RecordStopRsp stopInfo = recordStopRsp;
                        AsyncUtils.runAsyncNamed(() -> notifyDeviceOpRecordStop(stopInfo), "deviceOpRecordStop");
                    }
                    break;
                }
                default:
                    break;
            }
        }

        public final void notifyStickAngles(StickAnglesInfo info) {
            try {
                deviceCallback.stickAngles(getSerialNumber(), info);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "AnglesRsp-" + info);
            }
        }

        @Override
        public void onMtuChanged(int mtu, int status) {
            if (deviceCallback != null) {
                AsyncUtils.runAsyncNamed(() -> notifyMtuChange(mtu, status), "mtuChange");
            }
        }

        public final void notifyMotorStatus(int status) {
            try {
                deviceCallback.motorStatus(getSerialNumber(), status);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "stickMotorStatus-" + status);
            }
        }

        @Override
        public void onStatusChanged(BluetoothStatus btStatus) {
            logDebug("btStatusChange: " + btStatus);
            switch (btStatus) {
                // CONNECTED here means only that the GATT link is up, and the app is not told yet.
                // Setup continues with enableNotifications, and the app sees CONNECTED from
                // notifyBtConnected after time sync succeeds.
                case CONNECTED:
                    enableNotifications();
                    return;
                case TURNING_OFF:
                case OFF:
                    // Bluetooth turning off cancels the setup deadline so that no TIME_OUT failure
                    // follows the status report.
                    timeoutHandler.removeMessages(timeoutHandler.MSG_TIMEOUT);
                    notifyBtStatusChange(btStatus);
                    break;
                case DISCONNECTED:
                    timeoutHandler.removeMessages(timeoutHandler.MSG_TIMEOUT);
                    // An OTA push in progress is cancelled because its link is gone.
                    if (isOtaPushing()) {
                        stopOtaPush();
                    }
                    // A drop the user did not ask for, before setup finished, is reported as a
                    // BLE_CONNECT_FAILED connect failure instead of a status change. If no device
                    // is set, the event is ignored entirely.
                    if (!connected && !userDisconnect) {
                        if (bleDevice == null) {
                            break;
                        }
                        clearState();
                        if (deviceCallback != null) {
                            AsyncUtils.runOnMainThread(() -> notifyConnectionLost());
                        }
                        return;
                    }
                    // Any other disconnect, whether after setup or requested by the user, is
                    // reported as DISCONNECTED. clearState then saves the device and token for
                    // reconnect.
                    notifyBtStatusChange(btStatus);
                    clearState();
                    break;
                default:
                    // Every other status is forwarded to the app unchanged.
                    notifyBtStatusChange(btStatus);
                    break;
            }
        }

        public final void notifyDeviceOpRecordStart(RecordStartRsp info) {
            try {
                deviceCallback.deviceOpRecordStart(getSerialNumber(), info);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "deviceOpRecordStart-" + info);
            }
        }

        @Override
        public void onScanError(int errorCode) {
            if (deviceCallback != null) {
                AsyncUtils.runAsyncNamed(() -> notifyScanFail(errorCode), "scanFail");
            }
        }

        public final void notifyConnectionLost() {
            try {
                deviceCallback.bleConnectFail(getSerialNumber(), Constants.ConnectBleFailed.BLE_CONNECT_FAILED);
            } catch (Exception e) {
                // The connect-failure reason is always BLE_CONNECT_FAILED here, whatever caused
                // the drop.
                PenLog.warn("BleAgentImpl", "bleConnectFail-" + Constants.ConnectBleFailed.BLE_CONNECT_FAILED, e);
            }
        }

        @Override
        public void onRssiRead(int rssi, int status) {
            if (deviceCallback != null) {
                AsyncUtils.runAsyncNamed(() -> notifyRssiChange(rssi), "rssiChange");
            }
        }

        public final void notifyBtStatusChangeMain(BluetoothStatus btStatus) {
            try {
                deviceCallback.btStatusChange(getSerialNumber(), btStatus);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "btStatusChange-" + btStatus);
            }
        }

        @Override
        public void onConnectionLost() {
            // bleOperation raises this itself; the app hears of it through sendMoreFailDisconnect,
            // and the agent's state is not changed here.
            PenLog.warn("BleAgentImpl", "--- sendMoreFailDisconnect ---");
            if (deviceCallback != null) {
                AsyncUtils.runAsyncNamed(() -> notifySendMoreFailDisconnect(), "sendMoreFailDisconnect");
            }
        }

        public final void notifyMtuChange(int mtu, int status) {
            try {
                // The app receives a boolean instead of the raw status: true only for
                // BluetoothGatt.GATT_SUCCESS.
                deviceCallback.mtuChange(getSerialNumber(), mtu, status == BluetoothGatt.GATT_SUCCESS);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "mtuChange-" + mtu);
            }
        }

        @Override
        public void onBatteryLevel(int battery) {
            // The battery level is stored and reported only when it changes.
            if (batteryLevel != battery) {
                batteryLevel = battery;
                if (deviceCallback != null) {
                    AsyncUtils.runAsyncNamed(() -> notifyBatteryLevel(battery), "batteryLevelUpdate");
                }
            }
        }

        public final void notifyRssiChange(int rssi) {
            try {
                deviceCallback.rssiChange(getSerialNumber(), rssi);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "rssiChange-" + rssi);
            }
        }

        public final void handleScanResult(ScanResult scanResult) {
            BleDevice device = BleScanUtils.parseScanResult(scanResult);
            // Devices without a serial number or MAC address are dropped, so only complete entries
            // reach scanBleDeviceReceiver.
            if (!TextUtils.isEmpty(device.getSerialNumber()) && !TextUtils.isEmpty(device.getMacAddress()) && deviceCallback != null) {
                try {
                    deviceCallback.scanBleDeviceReceiver(device);
                } catch (Exception e) {
                    PenLog.warnWithCause("BleAgentImpl", e, "scanBtDevice-" + device);
                }
            }
        }

        public final void notifyScanFail(int errorCode) {
            try {
                // The raw scan error code is mapped through Constants.ScanFailed.find before it
                // reaches the app.
                deviceCallback.scanFail(Constants.ScanFailed.find(errorCode));
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "scanFailed-" + errorCode);
            }
        }

        public final void notifySendMoreFailDisconnect() {
            try {
                deviceCallback.sendMoreFailDisconnect(getSerialNumber());
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "sendMoreFailDisconnect-");
            }
        }
    };

    public final Context context;
    public String appKey;
    /**
     * Null after destroy. notifyConnectFail checks for that and returns early.
     */
    public ConnectHandler timeoutHandler;
    /**
     * Null after destroy, which is exactly what isDestroyed tests. Most command methods call it
     * without a null check.
     */
    public BluetoothLeOperation bleOperation;

    /**
     * The no-argument Handler constructor binds ConnectHandler to the Looper of the constructing
     * thread, and Android throws if that thread has none. bleOperation is built on the application
     * context and given the listener, plus this agent as its device holder.
     */
    public BleAgentImpl(Context context, String appKey) {
        logDebug("--- create ---");
        this.context = context;
        this.appKey = appKey;
        this.timeoutHandler = new ConnectHandler();

        this.bleOperation = new BluetoothLeOperation(context.getApplicationContext());
        this.bleOperation.setListener(bleListener);
        this.bleOperation.setDeviceHolder(this);
    }

    /**
     * All on*Sent helpers below follow one rule: an error code of 0 from the send callback becomes
     * true, any other code false, and a null cb is ignored.
     */
    public static void onBoolSettingSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onGoalSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    /**
     * All parse*Rsp helpers follow one rule: a parse exception is printed and the callback
     * receives null instead, so every BleError callback must accept a null reply.
     */
    public static void parseBoolSettingRsp(BleError rspCb, byte[] data) {
        BoolSettingRsp rsp = null;
        try {
            rsp = new BoolSettingRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void parseGoalRsp(BleError rspCb, byte[] data) {
        GoalRsp rsp = null;
        try {
            rsp = new GoalRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * setName and readName share request and reply type 108, and both replies are parsed as
     * NameRsp.
     */
    public static void onSetNameSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onDeleteWifiSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseSetNameRsp(BleError rspCb, byte[] data) {
        NameRsp rsp = null;
        try {
            rsp = new NameRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void parseDeleteWifiRsp(BleError rspCb, byte[] data) {
        DeleteWifiRsp rsp = null;
        try {
            rsp = new DeleteWifiRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onSetLedStateSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onDepairSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    /**
     * The reply to setLedState is parsed as GetLedStatusRsp, while getLedState's reply uses
     * GetLedStatusCompatRsp.
     */
    public static void parseSetLedStateRsp(BleError rspCb, byte[] data) {
        GetLedStatusRsp rsp = null;
        try {
            rsp = new GetLedStatusRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onFileDataCheckSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onEnableSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseEnableRsp(BleError rspCb, byte[] data) {
        EnableRsp rsp = null;
        try {
            rsp = new EnableRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onSetKeySent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onSetWifiConfigSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    /**
     * Also used by the setup battery queries, where false starts another attempt through
     * onBatteryRetry or onBatteryRetryQuiet.
     */
    public static void onBatteryInfoSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseSetWifiConfigRsp(BleError rspCb, byte[] data) {
        SetWifiRsp rsp = null;
        try {
            rsp = new SetWifiRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * Also used by the setup battery queries, where a null reply counts against batteryRetryCount.
     */
    public static void parseBatteryInfoRsp(BleError rspCb, byte[] data) {
        BatteryInfoRsp rsp = null;
        try {
            rsp = new BatteryInfoRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onRecordStartSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onReadNameSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    /**
     * Used by parseRecordStartRsp to pass the follow-up sync request's send result to the caller's
     * callback.
     */
    public static void forwardResult(BleCallback cb, boolean success) {
        if (cb != null) {
            cb.onCallback(success);
        }
    }

    public static void parseReadNameRsp(BleError rspCb, byte[] data) {
        NameRsp rsp = null;
        try {
            rsp = new NameRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onSetModeSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onLogSyncSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    /**
     * The reply to setMode (type 142) is parsed as SetModeRsp.
     */
    public static void parseSetModeRsp(BleError rspCb, byte[] data) {
        SetModeRsp rsp = null;
        try {
            rsp = new SetModeRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onGetDeviceStatusSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onRecordStopSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onGetLedStateSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onLogSyncStopSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseGetLedStateRsp(BleError rspCb, byte[] data) {
        GetLedStatusCompatRsp rsp = null;
        try {
            rsp = new GetLedStatusCompatRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onFileListSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onSyncAppFileDataSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onGetRecordTagsSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onSyncAppFileInfoSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onGetFlashCidSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onTimeoutSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onDeviceStateSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onSyncFileStopSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onStorageSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseSyncFileStopRsp(BleError rspCb, byte[] data) {
        SyncRecFileStopRsp rsp = null;
        try {
            rsp = new SyncRecFileStopRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * The same StorageRsp type that onData builds from unsolicited type 6 frames.
     */
    public static void parseStorageRsp(BleError rspCb, byte[] data) {
        StorageRsp rsp = null;
        try {
            rsp = new StorageRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onWifiInfoSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseWifiInfoRsp(BleError rspCb, byte[] data) {
        GetWifiInfoRsp rsp = null;
        try {
            rsp = new GetWifiInfoRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onGetSyncInIdleWifiListSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseSyncInIdleWifiListRsp(BleError rspCb, byte[] data) {
        SyncInIdleWifiListRsp rsp = null;
        try {
            rsp = new SyncInIdleWifiListRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * Also used by the setup time sync, where false leads to a resend through onSyncTimeResult.
     */
    public static void onSyncTimeSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onWifiModeSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    /**
     * setWifiMode and readWifiMode both parse their type 10 reply as StatusRsp, as onData does for
     * unsolicited type 10 frames.
     */
    public static void parseWifiModeRsp(BleError rspCb, byte[] data) {
        StatusRsp rsp = null;
        try {
            rsp = new StatusRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onTestWifiInfoSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseTestWifiInfoRsp(BleError rspCb, byte[] data) {
        TestWifiInfoRsp rsp = null;
        try {
            rsp = new TestWifiInfoRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onTestWifiResultSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onRecordPauseSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseTestWifiResultRsp(BleError rspCb, byte[] data) {
        TestWifiResultRsp rsp = null;
        try {
            rsp = new TestWifiResultRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onClearAllFilesSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onRecordResumeSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseClearAllFilesRsp(BleError rspCb, byte[] data) {
        ClearRecordFileRsp rsp = null;
        try {
            rsp = new ClearRecordFileRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void onReadWifiModeSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void onResetFindMySent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    public static void parseReadWifiModeRsp(BleError rspCb, byte[] data) {
        StatusRsp rsp = null;
        try {
            rsp = new StatusRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public static void parseResetFindMyRsp(BleError rspCb, byte[] data) {
        ResetFindMyRsp rsp = null;
        try {
            rsp = new ResetFindMyRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * Shared by every setting read and write sent through sendSettingRequest.
     */
    public static void onSettingSent(BleCallback cb, byte[] data, int errCode) {
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    @Override
    public void startRecord(int source, BleCallback cb, BleError rspCb) {
        // Record type 1 with no sync listener, so no file sync follows the start.
        startRecordInternal(1, source, cb, rspCb, null);
    }

    @Override
    public boolean isDestroyed() {
        return this.bleOperation == null;
    }

    /**
     * Runs on the one-shot pool thread created by connect. The app key check comes first, and a
     * failure reports APP_KEY_NOT_MATCH without connecting. When RecorderApiClient is not
     * available, no connect is made and no callback is sent. The deadline is armed before
     * bleOperation.connect, so a link that never comes up ends in TIME_OUT.
     */
    public final void connectWithTimeout(long timeoutMs) {
        PenLog.info("BleAgentImpl", "start validCustomer");
        if (RecorderApiClient.getInstance().isAppKeyValid(this.context, this.appKey)) {
            PenLog.info("BleAgentImpl", "validCustomer result: Pass");
        } else {
            PenLog.warn("BleAgentImpl", "validCustomer result: Fail");
            notifyConnectFail(Constants.ConnectBleFailed.APP_KEY_NOT_MATCH);
            this.connecting = false;
            return;
        }
        if (RecorderApiClient.getInstance().isAvailable()) {
            try {
                ConnectHandler handler = this.timeoutHandler;
                if (handler != null && this.bleOperation != null) {
                    handler.sendEmptyMessageDelayed(handler.MSG_TIMEOUT, timeoutMs);
                    PenLog.info("BleAgentImpl", "bleOperation.connection:" + this.bleDevice.getMacAddress());
                    reportConnectStage("gatt_connect", null);
                    this.bleOperation.connect(this.bleDevice.getMacAddress());
                }
            } catch (Exception e) {
                PenLog.exception("BleAgentImpl", e);
            }
        }
        // Cleared once the connect call returns, so another connect() is accepted while setup is
        // still in progress.
        this.connecting = false;
    }

    public final void readVad(BleCallback cb, BleError rspCb) {
        // A READ of ENABLE_VAD. parseSettingRsp stores the reply on bleDevice, which is why the
        // handshake calls this with null callbacks.
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.ENABLE_VAD, 0L, 0L, cb, rspCb);
    }

    @Override
    public void setTimeout(long timeout, BleCallback cb, BleError rspCb) {
        // The reply is parsed as SyncRecFileDelRsp using firmwareVersion.
        boolean result = bleOperation.sendData(
                new int[]{31},
                new TimeoutReq(timeout).toBytes(),
                (data, errCode) -> onTimeoutSent(cb, data, errCode),
                data -> parseTimeoutRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void clearAllFiles(BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{104},
                new ClearAllFilesReq().toBytes(),
                (data, errCode) -> onClearAllFilesSent(cb, data, errCode),
                data -> parseClearAllFilesRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    public final void clearLogIndex() {
        logIndex = -1;
    }

    @Override
    public void getFileList(long timestamp, BleCallback cb, BleError rspCb) {
        // Same as getFileListInternal with the request flag false.
        getFileListInternal(timestamp, false, cb, rspCb);
    }

    @Override
    public BluetoothStatus getConnectionStatus() {
        BluetoothStatus btStatus = this.bleOperation.getCurrentStatus();
        // A GATT link whose handshake has not succeeded yet is reported as CONNECTING, so the app
        // sees CONNECTED only while connected is true.
        if (btStatus == BluetoothStatus.CONNECTED && !connected) {
            btStatus = BluetoothStatus.CONNECTING;
        }
        return btStatus;
    }

    /**
     * The device and token are saved for reconnect only when a device is set, so a second
     * clearState keeps the pair saved by the first. firmwareVersion, maxDataLength, deviceType,
     * audioChannel, the WiFi and audio flags, recording and the retry counters are not reset here.
     */
    public final void clearState() {
        if (this.bleDevice != null) {
            lastDevice = this.bleDevice;
            lastBindToken = this.bindToken;
        }
        this.batteryLevel = -1;
        this.charging = false;
        this.connected = false;
        this.handshakeOk = false;
        this.bindToken = null;
        this.reconnect = false;
        this.authCode = null;
        this.authExtra = null;
        this.bleDevice = null;
        this.statusFlag = false;
        BluetoothLeOperation operation = this.bleOperation;
        if (operation != null) {
            operation.resetConnection();
        }
    }

    @Override
    public BleDevice getDevice() {
        return bleDevice;
    }

    @Override
    public void getWifiInfo(int index, BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{120},
                new GetWifiInfoReq(index).toBytes(),
                (data, errCode) -> onWifiInfoSent(cb, data, errCode),
                data -> parseWifiInfoRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Second RSA step, run when the reply to the last signature packet starts with 65041. The key
     * string comes from bleOperation.getFlutterData, and a missing key fails the attempt with
     * HANDSHAKE_FAIL. Only the reply to the last packet moves on to handShake. Any exception
     * reports the stage and is rethrown as a RuntimeException on the callback's thread.
     */
    public final void sendRsaPublicKey() {
        reportConnectStage("send_rsa_public", null);
        try {
            String rsaKey = (String) this.bleOperation.getFlutterData("userRSAPublicKey");
            if (rsaKey == null) {
                PenLog.warn("BleAgentImpl", "userRSAPublicKey is null");
                reportConnectStage("send_rsa_public", "user_rsa_public_key_empty");
                notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_FAIL);
                return;
            }
            // String.getBytes uses the platform default charset.
            byte[] data = rsaKey.getBytes();

            PenLog.warn("BleAgentImpl", "RSA-用户公钥长度：" + data.length + "内容:" + rsaKey);
            // the key is sent in packets of at most 100 bytes
            int totalPackets = (data.length + 99) / 100;
            // A 451-byte key gives (451 + 99) / 100 = 5 packets: four of 100 bytes and a last one
            // of 51 bytes, with indices 0 to 4. Each packet carries its index and the total.
            for (int index = 0; index < totalPackets; index++) {
                int start = index * 100;
                byte[] chunk = Arrays.copyOfRange(data, start, Math.min(start + 100, data.length));
                byte[] rsaData = new RsaDataReq(index, totalPackets, chunk).toBytes();
                final int itemIndex = index;
                // Each packet registers reply type 65042 and captures its own index, so
                // onRsaPublicKeyRsp can tell which packet was the last.
                this.bleOperation.sendData(
                        new int[]{65042}, rsaData,
                        (reqData, flag) -> onRsaPublicKeySent(itemIndex, reqData, flag),
                        resData -> onRsaPublicKeyRsp(itemIndex, totalPackets, resData)
                );
            }
        } catch (Exception e) {
            reportConnectStage("send_rsa_public", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setBatteryMode(int mode, BleCallback cb, BleError rspCb) {
        // Battery mode goes out as a generic SETTING on BATTERY_MODE, with mode as the first
        // value.
        sendSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.BATTERY_MODE, mode, 0L, cb, rspCb);
    }

    /**
     * Entry to the setup chain once GATT connects. Ports 5 and higher (isNewBatteryService) enable
     * the data indication directly. Older ports first enable battery notifications and read the
     * level, then enable the indication. Both routes end in the same port-version choice between
     * startRsaHandshake and handShake, and a refused request fails the attempt with
     * HANDSHAKE_CMD_SEND_FAIL.
     */
    public final void enableNotifications() {
        reportConnectStage("set_notify", null);
        if (isNewBatteryService()) {// 新 battery service
            logDebug("New Battery Service");
            PenLog.trace("New Battery Service");
            reportConnectStage("set_data_notify", "new_battery_service_port_" + this.bleDevice.getPortVersion());
            //设置数据同步
            if (!bleOperation.enableIndication((data, errorCode) -> onSetDataNotifyResult(data, errorCode))) {
                PenLog.warn("BleAgentImpl", "setDataNotify:fail");
                PenLog.trace("setDataNotify:fail");
                reportConnectStage("set_data_notify", "send_fail");
                notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
            }
        } else {
            reportConnectStage("set_battery_notify", null);
            //设置电量同步
            if (!bleOperation.setNotifyEnabled(true, (data, errorCode) -> onSetBatteryNotifyResult(data, errorCode))) {
                PenLog.warn("BleAgentImpl", "setBatteryLevelNotify:fail");
                reportConnectStage("set_battery_notify", "send_fail");
                notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
            }
        }
    }

    @Override
    public BluetoothLeOperation getBleOperation() {
        return this.bleOperation;
    }

    public final void reportConnectStart(BleDevice device) {
        // Stage detail is "sn=...,mac=..." for a known device and null otherwise.
        reportConnectStage("start", device != null ? "sn=" + device.getSerialNumber() + ",mac=" + device.getMacAddress() : null);
    }

    /**
     * Shares request and response type 10 with setWifiMode.
     */
    @Override
    public void readWifiMode(BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{10},
                new ReadWifiModeReq().toBytes(),
                (data, errCode) -> onReadWifiModeSent(cb, data, errCode),
                data -> parseReadWifiModeRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    public final void parseDepairRsp(BleError rspCb, byte[] data) {
        // The raw reply is logged as upper-case hex before parsing.
        PenLog.info("BleAgentImpl", "depair.data:" + ByteUtils.bytesToUpperHex(data));
        DepairRsp rsp = null;
        try {
            rsp = new DepairRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * Continuation for ports 5 and higher. resetState on bleOperation runs before the first
     * handshake request. Ports 20 and higher start with the RSA signature exchange, and lower
     * ports go straight to handShake; port 21 takes the first branch and port 7 the second.
     */
    public final void onSetDataNotifyResult(byte[] data, int errorCode) {
        PenLog.trace("setDataNotify finish errorCode:" + errorCode);
        if (errorCode != 0) {//发送失败时
            PenLog.warn("BleAgentImpl", "setDataNotify:error-" + errorCode);
            reportConnectStage("set_data_notify", "error_" + errorCode);
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
            return;
        }
        bleOperation.resetState();
        if (this.bleDevice.getPortVersion() >= 20) {
            startRsaHandshake();
        } else {
            handShake();
        }
    }

    /**
     * The request is sent with reply type 20. When a syncListener is given, a successful start
     * chains into syncFile (see parseRecordStartRsp).
     */
    public final void startRecordInternal(int type, int source, BleCallback cb, BleError rspCb, FileSyncListener syncListener) {
        boolean result = bleOperation.sendData(
                new int[]{20},
                new RecordStartReq(type, source).toBytes(),
                (data, errCode) -> onRecordStartSent(cb, data, errCode),
                data -> parseRecordStartRsp(rspCb, syncListener, cb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void startOtaPush(String filePath, String fileVersion, String fileInfo, int flags, DeviceCallback cb) {
        OtaPushHelper otaPushHelper = OtaPushHelper.getInstance();
        BleDevice device = this.bleDevice;
        if (device != null) {
            // Project code 881 turns the helper's WiFi flag off and any other code turns it on.
            // With no device, the flag keeps whatever value the helper already had.
            otaPushHelper.setWifi(device.getProjectCode() != 881L);
        }
        otaPushHelper.startPush(filePath, fileVersion, fileInfo, flags, cb);
    }

    /**
     * Same continuation as onSetDataNotifyResult, reached on the older battery-service route after
     * the battery read.
     */
    public final void onOldSetDataNotifyResult(byte[] data, int errorCode) {
        if (errorCode != 0) {//发送失败时
            PenLog.warn("BleAgentImpl", "setDataNotify:error-" + errorCode);
            reportConnectStage("set_data_notify", "error_" + errorCode);
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
            return;
        }
        bleOperation.resetState();
        if (this.bleDevice.getPortVersion() >= 20) {
            startRsaHandshake();
        } else {
            handShake();
        }
    }

    /**
     * Takes (source, type) but builds RecordStopReq(type, source). stopRecord passes type 1.
     */
    public final void stopRecordInternal(int source, int type, BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{23},
                new RecordStopReq(type, source).toBytes(),
                (data, errCode) -> onRecordStopSent(cb, data, errCode),
                data -> parseRecordStopRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void getFlashCid(BleCallback cb, BleError rspCb) {
        // Request type 131; the reply is parsed with firmwareVersion.
        boolean result = bleOperation.sendData(
                new int[]{131},
                new GetFlashCidReq().toBytes(),
                (data, errCode) -> onGetFlashCidSent(cb, data, errCode),
                data -> parseGetFlashCidRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    public final void parseFileDataCheckRsp(BleError rspCb, byte[] data) {
        FileDataCheckRsp rsp = null;
        try {
            rsp = new FileDataCheckRsp(data, firmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * Old-route step after battery notifications are enabled: it stores the level read, then
     * enables the data indication, whose result goes to onOldSetDataNotifyResult.
     */
    public final void onReadBatteryResult(byte[] data, int errorCode) {
        if (errorCode != 0) {//发送失败时
            PenLog.warn("BleAgentImpl", "readBatteryLevel:error-" + errorCode);
            reportConnectStage("read_battery", "error_" + errorCode);
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
            return;
        }
        if (data != null && data.length > 0) {
            // data[0] is a signed Java byte, so the stored level is that byte's value.
            this.batteryLevel = data[0];
        }

        reportConnectStage("set_data_notify", "old_battery_service_port_" + this.bleDevice.getPortVersion());
        if (!bleOperation.enableIndication((data1, errorCode1) -> onOldSetDataNotifyResult(data1, errorCode1))) {
            PenLog.warn("BleAgentImpl", "setDataNotify:fail");
            reportConnectStage("set_data_notify", "send_fail");
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
        }
    }

    /**
     * Starts a recording-file transfer. A null syncListener returns without sending anything or
     * calling cb. Every other agent in DeviceAgent's list whose MAC differs from this device is
     * resumed first; when this agent has no device, none are. The request listens for reply types
     * 28 and 29 and hands the send result and incoming packets to SyncPacketForwarder and
     * SyncPacketHandler, which hold this agent.
     */
    public final void syncFileInternal(long startTime, long endTime, long timeout, boolean retryOnError, BleCallback cb, BleError rspCb, BleError endCb, FileSyncListener syncListener) {
        if (syncListener == null) {
            return;
        }
        for (BleDeviceApi api : (ArrayList<BleDeviceApi>) DeviceAgent.peekInstance().getDeviceList()) {
            BleDevice device = this.bleDevice;
            if (device != null && !device.getMacAddress().equals(api.getMacAddress())) {
                api.resume();
            }
        }
        this.bleOperation.resetDeviceState();
        statisticsPending = false;
        boolean result = this.bleOperation.sendData(
                new int[]{28, 29},
                new SyncFileReq(startTime, endTime, timeout).toBytes(),
                new SyncPacketForwarder(this, retryOnError, startTime, endTime, timeout, cb, rspCb, endCb, syncListener),
                new SyncPacketHandler(this, endTime, retryOnError, startTime, timeout, cb, rspCb, endCb, syncListener)
        );
        // A refused send with retryOnError set returns without calling cb; otherwise cb receives
        // false.
        if (!result) {
            if (retryOnError) {
                return;
            }
            if (cb != null) {
                cb.onCallback(false);
            }
        }
    }

    @Override
    public void getAutoSync(BleCallback cb, BleError rspCb) {
        // A READ of AUTO_SYNC with both values 0.
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.AUTO_SYNC, 0L, 0L, cb, rspCb);
    }

    /**
     * Send result of the first handshake. Only ports below 3 start the handshake wait here; newer
     * ports get it once the second handshake request is sent.
     */
    public final void onHandshakeSent(byte[] reqData, int errCode) {
        PenLog.trace("handshake sendSuccess errorCode:" + errCode);
        logDebug("handshake sendSuccess errorCode:" + errCode);
        if (errCode != 0) {//发送失败时
            PenLog.warn("BleAgentImpl", "HandShakeReq:error-" + errCode);
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
            return;
        }
        if (this.bleDevice.getPortVersion() < 3) {
            scheduleHandshakeTimeout(this.handshakeTimeoutMs);
        }
    }

    /**
     * Old-route step: once battery notifications are on, the level is read with requestRead, and
     * the result goes to onReadBatteryResult.
     */
    public final void onSetBatteryNotifyResult(byte[] data, int errorCode) {
        if (errorCode != 0) {
            PenLog.warn("BleAgentImpl", "setBatteryLevelNotify:error-" + errorCode);
            reportConnectStage("set_battery_notify", "error_" + errorCode);
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
            return;
        }
        //旧 读取电量
        reportConnectStage("read_battery", null);
        if (!bleOperation.requestRead((data1, errorCode1) -> onReadBatteryResult(data1, errorCode1))) {
            PenLog.warn("BleAgentImpl", "readBatteryLevel:fail");
            reportConnectStage("read_battery", "send_fail");
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
        }
    }

    /**
     * Requests statistics for date on reply type 61. parseStatisticsRsp keeps requesting the date
     * each finished batch names, until a reply has a reason of 0 or more or the helper rejects a
     * batch.
     */
    public final void sendSyncStatistics(int date) {
        PenLog.info("BleAgentImpl", date + " sendMsg syncStatistics:"
                + bleOperation.sendData(
                new int[]{61},
                new StatisticsSyncReq(date).toBytes(),
                (data, errCode) -> onSyncStatisticsSent(date, data, errCode),
                data -> parseStatisticsRsp(date, data)));
    }

    @Override
    public void setMode(int mode, BleCallback cb, BleError rspCb) {
        // setMode sends IntSettingReq on request and reply type 142.
        boolean result = bleOperation.sendData(
                new int[]{142},
                new IntSettingReq(mode).toBytes(),
                (data, errCode) -> onSetModeSent(cb, data, errCode),
                data -> parseSetModeRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Receives the type 1 and 2 replies that handShake registers, using the same framing check as
     * onData. Type 1 is the old single-step handshake. Type 2 carries the device ssn for the
     * two-step handshake: the deadline is removed, checkSn runs and twoHandshake follows. Any
     * other type fails with HANDSHAKE_FAIL.
     */
    public final void onHandshakeRsp(byte[] data) {
        if (TntBleCommUtils.getInstance().readUint8(data, 0) != 1) {
            return;
        }
        int callbackType = TntBleCommUtils.getInstance().readUint16(data, 1);
        PenLog.trace("handshake data type" + callbackType);
        logDebug("handshake data type" + callbackType);
        if (callbackType == 1) {
            HandshakeRsp rsp;
            try {
                rsp = new HandshakeRsp(data);
            } catch (Exception e) {
                PenLog.exception("BleAgentImpl", e);
                reportConnectStage("first_handshake", e.getMessage());
                notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_FAIL);
                return;
            }
            PenLog.trace("old HandShakeRsp: " + rsp);
            logDebug("old HandShakeRsp: " + rsp);
            // Status 0 copies the capabilities, writes version information to bleDevice, and marks
            // the agent handshakeOk and connected. Any other status fails with
            // Constants.ConnectBleFailed.find(status).
            if (rsp.getStatus() == 0) {
                firmwareVersion = rsp.getBuildNumber();
                maxDataLength = rsp.getValue();
                deviceType = rsp.getPortVersion();
                audioChannel = rsp.getDuration();
                supportWifi = rsp.getFree();
                noNsAgc = rsp.getTotal();
                isOggAudio = rsp.getSize();
                logDebug("audioChannel:" + audioChannel);
                logDebug("supportWifi:" + supportWifi);
                logDebug("noNsAgc:" + noNsAgc);
                logDebug("isOggAudio:" + isOggAudio);
                this.bleDevice.setState(audioChannel);
                this.bleDevice.setConnecting(noNsAgc);
                this.bleDevice.setBound(isOggAudio);
                this.bleDevice.setVersionPrefix(rsp.getVersionName());
                this.bleDevice.setBuildNumber(rsp.getVersionPrefixCode());
                // These DeviceAgent fields are static, so the most recent agent to complete a
                // handshake sets them for the whole process.
                DeviceAgent.scaledLimit = (DeviceAgent.scaleFactor = audioChannel) * 80;
                DeviceAgent.sessionFlagOne = noNsAgc;
                DeviceAgent.sessionFlagTwo = isOggAudio;
                DeviceAgent.versionTag = rsp.getVersionName();
                DeviceAgent.counter = rsp.getVersionPrefixCode();
                this.handshakeOk = true;
                this.connected = true;
                reportConnectStage("first_handshake", "old_protocol_ok");
                // Time sync is the step that reports CONNECTED. The battery query here is the
                // quiet variant, so its failures do not fail the connection. The last three calls,
                // with null callbacks, only refresh cached state.
                this.syncTimeRetryCount = 0;
                sendSyncTime();
                this.batteryRetryCount = 0;
                queryBatteryLevelQuiet();
                getDeviceState(null, null);
                readVad(null, null);
                getRecMode(null, null);
            } else {
                reportConnectStage("first_handshake", "status_" + rsp.getStatus());
                notifyConnectFail(Constants.ConnectBleFailed.find(rsp.getStatus()));
            }
        } else if (callbackType == 2) {
            reportConnectStage("handshake_get_ssn", null);
            ConnectHandler handler = this.timeoutHandler;
            handler.removeMessages(handler.MSG_TIMEOUT);
            GetSsnRsp rsp;
            try {
                rsp = new GetSsnRsp(data);
            } catch (Exception e) {
                PenLog.warnWithCause("BleAgentImpl", e, "GetSsnRsp:fail");
                reportConnectStage("handshake_get_ssn", e.getMessage());
                notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_FAIL);
                return;
            }
            PenLog.trace("getSsnRsp:" + rsp);
            PenLog.info("BleAgentImpl", "getSsnRsp:" + rsp);
            // The serial check against the ssn comes before the second handshake request.
            checkSn(rsp.getSsn());
            twoHandshake();
        } else {
            PenLog.warn("BleAgentImpl", "HandShakeReq:fail-callbackType:" + callbackType);
            reportConnectStage("first_handshake", "callback_type_error_" + callbackType);
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_FAIL);
        }
    }

    /**
     * Every attempt logs its retry count. The send result goes to onSyncTimeResult and the parsed
     * reply to onSyncTimeRsp.
     */
    public final void sendSyncTime() {
        logDebug("syncTimeCount:" + syncTimeRetryCount);
        reportConnectStage("sync_time", "attempt_" + syncTimeRetryCount);
        syncTime(success -> onSyncTimeResult(success), rsp -> onSyncTimeRsp((SyncTimeRsp) rsp));
    }

    @Override
    public void getFindMy(BleCallback cb, BleError rspCb) {
        // A READ of FIND_MY; setFindMy writes the same setting.
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.FIND_MY, 0L, 0L, cb, rspCb);
    }

    /**
     * Send failures of the full battery query. Counting from 0, failures 1 to 3 retry and the 4th
     * fails the connection with HANDSHAKE_CMD_SEND_FAIL. Null replies in onBatteryResult share the
     * same counter.
     */
    public final void onBatteryRetry(boolean success) {
        if (!success) {
            if (++batteryRetryCount > 3) {
                PenLog.warn("BleAgentImpl", "setBatteryLevelNotify:fail");
                notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
            } else {
                queryBatteryLevel();
            }
        }
    }

    /**
     * The second handshake is sent only when RecorderApiClient reports the client as authorized;
     * otherwise nothing is sent here. The request carries the bind token, port version, auth code
     * and auth extra, and its type 1 reply goes to onTwoHandshakeRsp.
     */
    public final void twoHandshake() {
        logDebug("twoHandshake");
        reportConnectStage("two_handshake", null);
        if (RecorderApiClient.getInstance().isAuthorized()) {
            BluetoothLeOperation operation = this.bleOperation;
            boolean result = operation.sendData(
                    new int[]{1},
                    new TwoHandshakeReq(operation.getVersion(), 1, bindToken, this.bleDevice.getPortVersion(), authCode, authExtra).toBytes(),
                    (data, errCode) -> onTwoHandshakeSent(data, errCode),
                    data -> onTwoHandshakeRsp(data)
            );
            if (!result) {
                PenLog.warn("BleAgentImpl", "HandShakeReq:two--sendFail");
                reportConnectStage("two_handshake", "send_fail");
                notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
            }
        }
    }

    @Override
    public void syncFile(long startTime, long endTime, long timeout, BleCallback cb, BleError rspCb, BleError endCb, FileSyncListener syncListener) {
        // Public entry for a sync without send retries.
        syncFileInternal(startTime, endTime, timeout, false, cb, rspCb, endCb, syncListener);
    }

    /**
     * A reply stores level and charging, then starts time sync with a fresh counter. A null reply
     * shares the retry budget with send failures: after 3 retries the connection fails.
     */
    public final void onBatteryResult(BatteryInfoRsp rsp) {
        if (rsp != null) {
            this.batteryLevel = rsp.getBatteryLevel();
            this.charging = rsp.isCharging();
            this.syncTimeRetryCount = 0;
            sendSyncTime();
        } else if (++batteryRetryCount > 3) {
            PenLog.warn("BleAgentImpl", "setBatteryLevelNotify:fail");
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
        } else {
            queryBatteryLevel();
        }
    }

    /**
     * The serial number is read now, before posting, so the stage carries the device even if
     * clearState runs before the main thread delivers it. Every stage is also logged at warn
     * level.
     */
    public final void reportConnectStage(String stage, String detail) {
        String deviceId = getSerialNumber();
        PenLog.warn("BleAgentImpl", "bleConnectStage sn=" + deviceId + " stage=" + stage + (detail == null ? "" : " detail=" + detail));
        if (this.deviceCallback != null) {
            AsyncUtils.runOnMainThread(() -> notifyConnectStage(deviceId, stage, detail));
        }
    }

    @Override
    public boolean isConnected() {
        // Any exception, including one from bleOperation being null after destroy, is treated as
        // not connected.
        boolean result = false;
        try {
            if (this.bleOperation.isConnected() && connected) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same retry budget as onBatteryRetry, but giving up only logs. It serves the first-handshake
     * path, where time sync is started separately.
     */
    public final void onBatteryRetryQuiet(boolean success) {
        if (!success) {
            if (++batteryRetryCount > 3) {
                PenLog.warn("BleAgentImpl", "setBatteryLevelNotify:fail");
            } else {
                queryBatteryLevel();
            }
        }
    }

    public final void parseSetKeyRsp(BleError rspCb, byte[] data) {
        SetSoundPlusKeyRsp rsp = null;
        try {
            // The reply is parsed as SetSoundPlusKeyRsp using firmwareVersion.
            rsp = new SetSoundPlusKeyRsp(data, firmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * logIndex takes the "logIndex" entry when present, then any non-zero "status" resets it to
     * -1. A reply with cursor 3 and status 1 therefore ends at -1, and with status 0 it ends at 3.
     */
    public final void handleLogIndex(LogIndexRsp rsp) {
        if (rsp == null) {
            return;
        }
        Map logMap = rsp.getData();
        if (!logMap.isEmpty()) {
            Integer cursor = (Integer) logMap.get("logIndex");
            Integer state = (Integer) logMap.get("status");
            if (cursor != null) {
                logIndex = cursor;
            }
            if (state != null && state != 0) {
                clearLogIndex();
            }
        }
    }

    @Override
    public void syncTime(BleCallback cb, BleError rspCb) {
        // Request type 4. The reply is parsed and may start the statistics exchange, whether the
        // app or the setup chain called it.
        boolean result = bleOperation.sendData(
                new int[]{4},
                new SyncTimeReq().toBytes(),
                (data, errCode) -> onSyncTimeSent(cb, data, errCode),
                data -> parseSyncTimeRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Quiet counterpart of onBatteryResult. A reply only stores level and charging, without
     * starting time sync, and giving up only logs.
     */
    public final void onBatteryResultQuiet(BatteryInfoRsp rsp) {
        if (rsp != null) {
            this.batteryLevel = rsp.getBatteryLevel();
            this.charging = rsp.isCharging();
        } else if (++batteryRetryCount > 3) {
            PenLog.warn("BleAgentImpl", "setBatteryLevelNotify:fail");
        } else {
            queryBatteryLevel();
        }
    }

    /**
     * A call while connecting is true is logged and dropped. The arguments replace the attempt's
     * fields and any pending deadline is cancelled. A negative timeout becomes 10000 ms and a
     * negative handshakeTimeout becomes 30000 ms; connect(dev, tok, a, b, -1, 0, false) waits 10 s
     * for the link and keeps a handshake wait of 0, which scheduleHandshakeTimeout never arms.
     */
    @Override
    public void connect(BleDevice bleDevice, String uuid, String authCode, String authExtra, long timeout, long handshakeTimeout, boolean reconnect) {
        if (this.connecting) {
            PenLog.warn("BleAgentImpl", "frequently connectionBLE ignore!!!");
            return;
        }
        this.connecting = true;
        this.userDisconnect = false;

        this.bindToken = uuid;
        this.reconnect = reconnect;
        this.authCode = authCode;
        this.authExtra = authExtra;
        this.bleDevice = bleDevice;
        reportConnectStart(bleDevice);
        ConnectHandler handler = this.timeoutHandler;
        handler.removeMessages(handler.MSG_TIMEOUT);

        long realTimeout = timeout < 0L ? 10000L : timeout;
        this.handshakeTimeoutMs = -1L;
        //未设置超时 取默认
        this.handshakeTimeoutMs = handshakeTimeout < 0L ? 30000L : handshakeTimeout;

        // connectWithTimeout runs on a new pool with one thread and one queue slot. shutdown right
        // after execute lets that single task finish and the thread end, so each connect uses its
        // own short-lived thread.
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("tnt-connectionBLE-pool-%d").build();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(1),
                threadFactory,
                new ThreadPoolExecutor.AbortPolicy()
        );

        pool.execute(() -> this.connectWithTimeout(realTimeout));

        pool.shutdown();
    }

    @Override
    public void reconnect(boolean reconnect) {
        // Reuses the device and token saved by the last clearState on any agent, with no auth code
        // or extra and default timeouts. Nothing happens if nothing was saved.
        if (lastDevice != null) {
            connect(lastDevice, lastBindToken, null, null, -1L, -1L, reconnect);
        }
    }

    @Override
    public void getMicGain(BleCallback cb, BleError rspCb) {
        // A READ of MIC_GAIN; parseSettingRsp caches the returned level on bleDevice.
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.MIC_GAIN, 0L, 0L, cb, rspCb);
    }

    /**
     * Firmware below 7 gets a timestamp of 0 whatever the caller passes; firmware 7 and up gets
     * the timestamp as given. Request and reply type 22.
     */
    @Override
    public void resumeRecord(long timestamp, int source, BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{22},
                new RecordResumeReq(firmwareVersion < 7 ? 0L : timestamp, source).toBytes(),
                (data, errCode) -> onRecordResumeSent(cb, data, errCode),
                data -> parseRecordResumeRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public boolean scan(boolean enable) {
        // Returns whatever bleOperation's start or stop call returns.
        return enable ? bleOperation.startScan() : bleOperation.stopScan();
    }

    /**
     * Status 0 or 4 counts as recording. With a sync listener, such a start immediately starts
     * syncFile, passing the session id as startTime and the start offset as endTime.
     */
    public final void parseRecordStartRsp(BleError rspCb, FileSyncListener syncListener, BleCallback cb, byte[] data) {
        RecordStartRsp rsp = null;
        try {
            rsp = new RecordStartRsp(data);
            // recording is updated only when parsing succeeds.
            recording = rsp.getStatus() == 0 || rsp.getStatus() == 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
        if (syncListener != null && rsp != null && (rsp.getStatus() == 0 || rsp.getStatus() == 4)) {
            // cb has already been called by onRecordStartSent, so it can be called a second time
            // with the sync request's send result. The sync uses timeout 0 and has no reply or end
            // callback.
            syncFile(rsp.getSessionId(), rsp.getStart(), 0L, success -> forwardResult(cb, success), null, null, syncListener);
        }
    }

    @Override
    public void setAutoPowerOff(Constants.AutoPowerOffType type, BleCallback cb, BleError rspCb) {
        // The enum's getType value is sent as the setting value.
        sendSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.AUTO_POWER_OFF, type.getType(), 0L, cb, rspCb);
    }

    @Override
    public String getSerialNumber() {
        // Returns an empty string when no device is set. Callbacks posted before clearState but
        // run after it see that empty string.
        BleDevice device = this.bleDevice;
        if (device != null) {
            return device.getSerialNumber();
        }
        return "";
    }

    /**
     * Handles every frame for log sync reply types 143 and 144. Type-1 frames are command replies:
     * 143 updates the log index and goes to eventCb, and 144 ends the sync. Type-5 frames carry
     * file data, parsed against the current logIndex and passed to progressCb, which receives null
     * if parsing failed.
     */
    public final void onLogSyncData(BleError eventCb, BleError completeCb, ProgressListener progressCb, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        int type = TntBleCommUtils.getInstance().readUint8(data, 0);
        if (type == 1) {
            int response = TntBleCommUtils.getInstance().readUint16(data, 1);
            if (response == 143) {
                LogIndexRsp logRsp = null;
                try {
                    logRsp = new LogIndexRsp(data);
                    handleLogIndex(logRsp);
                } catch (Exception e) {
                    PenLog.errorWithCause("BleAgentImpl", e, "startSyncDeviceLogFile parse error");
                }
                if (eventCb != null) {
                    eventCb.onCallback(logRsp);
                }
            } else if (response == 144) {
                LogSyncEndInfo endInfo = null;
                try {
                    endInfo = new LogSyncEndInfo(data);
                } catch (Exception e) {
                    PenLog.errorWithCause("BleAgentImpl", e, "startSyncDeviceLogFile parse error");
                }
                if (completeCb != null) {
                    completeCb.onCallback(endInfo);
                }
                // The end frame clears the index and drops the type 144 handler, the same cleanup
                // as a stop.
                clearLogIndex();
                BluetoothLeOperation operation = this.bleOperation;
                if (operation != null) {
                    operation.removeResponse(144);
                }
            }
        } else if (type == 5) {
            LogFileRsp logFileRsp = null;
            try {
                logFileRsp = new LogFileRsp(data, logIndex);
            } catch (Exception e) {
                PenLog.errorWithCause("BleAgentImpl", e, "startSyncDeviceLogFile parse error");
            }
            // A size of 4294967295 (2^32 - 1) is dropped without a progress call.
            if (logFileRsp != null && logFileRsp.getSize() == 4294967295L) {
                return;
            }
            if (progressCb != null) {
                progressCb.onProgress(logFileRsp);
            }
        }
    }

    @Override
    public void setAutoRecord(Constants.CommonSwitch enable, BleCallback cb, BleError rspCb) {
        // Auto record is written as a generic SETTING with the switch's getType value.
        sendSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.AUTO_RECORD, enable.getType(), 0L, cb, rspCb);
    }

    @Override
    public void getAutoStopRecord(BleCallback cb, BleError rspCb) {
        // A READ of AUTO_STOP_RECORD.
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.AUTO_STOP_RECORD, 0L, 0L, cb, rspCb);
    }

    /**
     * Parses the type 141 reply. When there is no callback, it logs the receipt instead.
     */
    public final void parseGetDeviceStatusRsp(BleError rspCb, byte[] data) {
        GetDeviceStatusRsp rsp = null;
        try {
            rsp = new GetDeviceStatusRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
            PenLog.error("BleAgentImpl", "Failed to parse GetDeviceStatusRsp: " + e.getMessage());
        }

        if (rspCb != null) {
            rspCb.onCallback(rsp);
        } else {
            PenLog.info("BleAgentImpl", "getDeviceStatus response received without callback");
        }
    }

    public final void parseRecordStopRsp(BleError rspCb, byte[] data) {
        RecordStopRsp rsp = null;
        try {
            // recording is cleared only when the stop reply parses.
            rsp = new RecordStopRsp(data);
            recording = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    @Override
    public void setLedState(boolean enable, BleCallback cb, BleError rspCb) {
        // setLedState uses type 34 and getLedState uses type 33.
        boolean result = bleOperation.sendData(
                new int[]{34},
                new SetLedStateReq(enable).toBytes(),
                (data, errCode) -> onSetLedStateSent(cb, data, errCode),
                data -> parseSetLedStateRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void syncAppFileInfo(int eventType, long alarmTime, BleCallback cb, BleError rspCb) {
        // Type 113 is shared with syncAppFileData, and both replies are parsed as RecFileDelRsp.
        boolean result = bleOperation.sendData(
                new int[]{113},
                new SyncAppFileInfoReq(eventType, alarmTime).toBytes(),
                (data, errCode) -> onSyncAppFileInfoSent(cb, data, errCode),
                data -> parseSyncAppFileInfoRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Same cleanup as an unsolicited type 145 frame: the log index returns to -1 and the type 144
     * handler is removed.
     */
    public final void parseLogSyncStopRsp(BleError rspCb, byte[] data) {
        LogSyncStopInfo rsp = null;
        try {
            rsp = new LogSyncStopInfo(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
        clearLogIndex();
        BluetoothLeOperation operation = this.bleOperation;
        if (operation != null) {
            operation.removeResponse(144);
        }
    }

    @Override
    public void stopLogSync(BleCallback cb, BleError rspCb) {
        // Request and reply type 145, the same type onData handles as an unsolicited stop.
        boolean result = bleOperation.sendData(
                new int[]{145},
                new LogSyncStopReq().toBytes(),
                (data, errCode) -> onLogSyncStopSent(cb, data, errCode),
                data -> parseLogSyncStopRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public boolean isCharging() {
        return this.charging;
    }

    @Override
    public void setMicGain(int level, BleCallback cb, BleError rspCb) {
        // level is sent as the first setting value; parseSettingRsp caches the returned level.
        sendSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.MIC_GAIN, level, 0L, cb, rspCb);
    }

    /**
     * List frames arrive one at a time on reply type 26 and are fed to the assembler. A frame it
     * rejects drops the type 26 handler and reports null. Once the assembler is complete, the
     * handler is dropped and the assembled result delivered.
     */
    public final void parseFileListRsp(FileListAssembler assembler, BleError rspCb, byte[] data) {
        try {
            assembler.append(data);
        } catch (Exception e) {
            e.printStackTrace();
            bleOperation.removeResponse(26);
            if (rspCb != null) {
                rspCb.onCallback(null);
            }
            return;
        }
        if (rspCb != null && assembler.isComplete()) {
            bleOperation.removeResponse(26);
            rspCb.onCallback(assembler.getResult());
        }
    }

    public final void parseSyncAppFileDataRsp(BleError rspCb, byte[] data) {
        RecFileDelRsp rsp = null;
        try {
            // Parsed as RecFileDelRsp using firmwareVersion, like the syncAppFileInfo reply.
            rsp = new RecFileDelRsp(data, firmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    @Override
    public int getMaxDataLength() {
        return this.maxDataLength;
    }

    @Override
    public void setWifiConfig(int operation, String ssid, String password, int index, BleCallback cb, BleError rspCb) {
        // SetWifiReq takes (operation, index, ssid, password), not the method's argument order.
        // Request and reply type 121.
        boolean result = bleOperation.sendData(
                new int[]{121},
                new SetWifiReq(operation, index, ssid, password).toBytes(),
                (data, errCode) -> onSetWifiConfigSent(cb, data, errCode),
                data -> parseSetWifiConfigRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    @Override
    public void getSaveRawFile(BleCallback cb, BleError rspCb) {
        // A READ of SAVE_RAW_FILE.
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.SAVE_RAW_FILE, 0L, 0L, cb, rspCb);
    }

    /**
     * The helper checks each frame against the request set up in getRecordTags. The type 38
     * handler is removed either on error, which reports null, or once a full response is
     * available.
     */
    public final void parseGetRecordTagsRsp(TagsHelper helper, BleError rspCb, byte[] data) {
        // Frames of reply type 38 are checked against the request set up in getRecordTags.
        try {
            helper.verifyResponse(data);
        } catch (Exception e) {
            e.printStackTrace();
            bleOperation.removeResponse(38);
            if (rspCb != null) {
                rspCb.onCallback(null);
            }
            return;
        }
        if (rspCb != null && helper.hasResponse()) {
            bleOperation.removeResponse(38);
            rspCb.onCallback(helper.getResponse());
        }
    }

    public final void parseSyncAppFileInfoRsp(BleError rspCb, byte[] data) {
        RecFileDelRsp rsp = null;
        try {
            rsp = new RecFileDelRsp(data, firmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    @Override
    public void setGoal(int pages, int mode, BleCallback cb, BleError rspCb) {
        // Pages and mode are sent as a TwoIntSettingReq on type 146.
        boolean result = bleOperation.sendData(
                new int[]{146},
                new TwoIntSettingReq(pages, mode).toBytes(),
                (data, errCode) -> onGoalSent(cb, data, errCode),
                data -> parseGoalRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void getBatteryMode(BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.BATTERY_MODE, 0L, 0L, cb, rspCb);
    }

    /**
     * All handler messages are cancelled first, so no TIME_OUT can fire into an agent that is
     * being torn down. clearState then saves the device for reconnect and resets the link before
     * bleOperation is destroyed. Afterwards bleOperation and timeoutHandler are null, so
     * isDestroyed returns true and notifyConnectFail returns early.
     */
    @Override
    public void destroy() {
        logDebug("--- destroy ---");
        ConnectHandler handler = this.timeoutHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        clearState();
        BluetoothLeOperation operation = this.bleOperation;
        if (operation != null) {
            operation.onDestroy();
        }
        this.bleOperation = null;
        this.timeoutHandler = null;
        this.bleDevice = null;
        this.bindToken = null;
        this.reconnect = false;
        this.authCode = null;
        this.authExtra = null;
    }

    @Override
    public void setFindMy(int mode, BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.FIND_MY, mode, 0L, cb, rspCb);
    }

    /**
     * Uses request and response type 113, like syncAppFileInfo. Both replies are parsed as RecFileDelRsp.
     */
    @Override
    public void syncAppFileData(int page, long timestamp, int offset, byte[] payload, BleCallback cb, BleError rspCb) {
        // Page, timestamp, offset and payload go out in one request.
        boolean result = bleOperation.sendData(
                new int[]{113},
                new SyncAppFileDataReq(page, timestamp, offset, payload).toBytes(),
                (data, errCode) -> onSyncAppFileDataSent(cb, data, errCode),
                data -> parseSyncAppFileDataRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Single exit for setup failures. The deadline is removed, and an agent that is already
     * destroyed reports nothing. With the link still up, an agent that is connected and authorized
     * keeps the link and reports nothing. Otherwise connectFailUseDisconnect is set and the link
     * is closed, by unbind when only the first handshake succeeded and the client is not
     * authorized, else by disconnect. With the link down, clearState runs immediately. The reason
     * is then posted to the app on the main thread.
     */
    public final void notifyConnectFail(final Constants.ConnectBleFailed failReason) {
        ConnectHandler handler = this.timeoutHandler;
        if (handler == null) {
            return;
        }
        handler.removeMessages(handler.MSG_TIMEOUT);
        logWarn("bleConnectFail-" + failReason);
        if (bleOperation.isConnected()) {
            if (connected && RecorderApiClient.getInstance().isAuthorized()) {
                return;
            }
            bleOperation.connectFailUseDisconnect = true;
            if (handshakeOk && !RecorderApiClient.getInstance().isAuthorized()) {
                unbind(null, null);
            } else {
                this.bleOperation.disconnect("bleConnectFail");
            }
        } else {
            clearState();
        }
        if (this.deviceCallback != null) {
            AsyncUtils.runOnMainThread(() -> notifyConnectFailToApp(failReason));
        }
    }

    public final void parseGetFlashCidRsp(BleError rspCb, byte[] data) {
        GetFlashCidRsp rsp = null;
        try {
            // Parsed with firmwareVersion, like the other version-dependent replies.
            rsp = new GetFlashCidRsp(data, firmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public final void parseTimeoutRsp(BleError rspCb, byte[] data) {
        SyncRecFileDelRsp rsp = null;
        try {
            rsp = new SyncRecFileDelRsp(data, firmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * userDisconnect makes the following DISCONNECTED event a plain status report. bleOperation
     * must not be null here.
     */
    @Override
    public void disconnect() {
        this.userDisconnect = true;
        this.bleOperation.disconnect("disconnectBle");
    }

    @Override
    public void readName(BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{108},
                new ReadNameReq().toBytes(),
                (data, errCode) -> onReadNameSent(cb, data, errCode),
                data -> parseReadNameRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Passes the scanned serial, the ssn from the device and the device's version name to
     * RecorderApiClient.checkSn. A mismatch or a missing device fails the attempt with
     * SN_NOT_MATCH.
     */
    public final void checkSn(String ssn) {
        PenLog.info("BleAgentImpl", "start checkSn");
        if (this.bleDevice != null && RecorderApiClient.getInstance().checkSn(this.context, this.bleDevice.getSerialNumber(), ssn, this.bleDevice.getVersionName())) {
            PenLog.info("BleAgentImpl", "checkSn result: Pass");
        } else {
            PenLog.warn("BleAgentImpl", "checkSn result: Fail");
            notifyConnectFail(Constants.ConnectBleFailed.SN_NOT_MATCH);
        }
    }

    /**
     * With retryOnError, each failed send re-runs syncFileInternal while the incremented counter
     * stays below 3: errors 1 and 2 retry, and the 3rd reports false. The counter returns to 0
     * only on a successful send or a call without retry.
     */
    public final void onSyncFileSendResult(boolean retryOnError, long startTime, long endTime, long timeout, BleCallback cb, BleError rspCb, BleError endCb, FileSyncListener syncListener, byte[] data, int errCode) {
        PenLog.info("BleAgentImpl", "onCallback errorCode:" + errCode);
        if (errCode != 0 && retryOnError) {
            if (++errorRetryCount < 3) {
                syncFileInternal(startTime, endTime, timeout, true, cb, rspCb, endCb, syncListener);
                return;
            }
        } else {
            errorRetryCount = 0;
        }
        if (cb != null) {
            cb.onCallback(errCode == 0);
        }
    }

    @Override
    public void setEnable(boolean enable, BleCallback cb, BleError rspCb) {
        // Request and reply type 103, parsed as EnableRsp.
        boolean result = bleOperation.sendData(
                new int[]{103},
                new EnableReq(enable).toBytes(),
                (data, errCode) -> onEnableSent(cb, data, errCode),
                data -> parseEnableRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public boolean isOggAudio() {
        return this.isOggAudio;
    }

    /**
     * Every generic setting is sent as request type 8. A reply is accepted on type 8 or on 1000
     * plus the setting code, so setting code 12 registers types 8 and 1012.
     */
    public void sendSettingRequest(Constants.CommonSettings.ActionType type, int settingCode, long value, long value2, BleCallback cb, BleError rspCb) {
        // the response arrives under the setting code offset by 1000
        boolean result = bleOperation.sendData(
                new int[]{8, settingCode + 1000},
                new SettingReq(type, settingCode, value, value2).toBytes(),
                (data, errCode) -> onSettingSent(cb, data, errCode),
                data -> parseSettingRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Applies the same rules as an unsolicited type 3 frame in onData, and updates the fields even
     * when no callback is given.
     */
    public final void parseDeviceStateRsp(BleError rspCb, byte[] data) {
        DeviceStatusRsp rsp = null;
        try {
            rsp = new DeviceStatusRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rsp != null) {
            statusFlag = rsp.isStatusFlag();
            recording = rsp.getRawStatus() == 4099L;
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        } else {
            PenLog.info("BleAgentImpl", "getState after bind");
        }
    }

    @Override
    public void setAutoSync(Constants.CommonSwitch enable, BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.AUTO_SYNC, enable.getType(), 0L, cb, rspCb);
    }

    @Override
    public int getAudioChannel() {
        return audioChannel;
    }

    /**
     * Turns the SettingType enum into its numeric code for sendSettingRequest.
     */
    public final void sendSetting(Constants.CommonSettings.ActionType type, Constants.CommonSettings.SettingType settingType, long value, long value2, BleCallback cb, BleError rspCb) {
        sendSettingRequest(type, settingType.getCode(), value, value2, cb, rspCb);
    }

    @Override
    public void pauseRecord(long timestamp, int source, BleCallback cb, BleError rspCb) {
        // Firmware below 7 receives a timestamp of 0, the same rule as resumeRecord.
        boolean result = bleOperation.sendData(
                new int[]{21},
                new RecordPauseReq(firmwareVersion < 7 ? 0L : timestamp, source).toBytes(),
                (data, errCode) -> onRecordPauseSent(cb, data, errCode),
                data -> parseRecordPauseRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void resetFindMy(BleCallback cb, BleError rspCb) {
        // The request is only a header; the reply is parsed as ResetFindMyRsp.
        boolean result = bleOperation.sendData(
                new int[]{128},
                new HeaderOnlyReq().toBytes(),
                (data, errCode) -> onResetFindMySent(cb, data, errCode),
                data -> parseResetFindMyRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * notifyConnectFail uses this to send a depair(false) request before reporting.
     */
    public void unbind(BleCallback cb, BleError rspCb) {
        depair(false, cb, rspCb);
    }

    /**
     * Only a successful send records this device's serial on StatisticsHelper.
     */
    public final void onSyncStatisticsSent(int date, byte[] data, int errCode) {
        if (errCode == 0) {
            StatisticsHelper.getInstance().setDeviceId(this.bleDevice.getSerialNumber());
        } else {
            PenLog.warn("BleAgentImpl", date + " syncStatistics: " + Arrays.toString(data) + " errorCode: " + errCode);
        }
    }

    @Override
    public void getVpuClk(BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.VPU_CLK, 0L, 0L, cb, rspCb);
    }

    @Override
    public void getAutoPowerOff(BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.AUTO_POWER_OFF, 0L, 0L, cb, rspCb);
    }

    /**
     * Replies of types 1 and 2 both go to onHandshakeRsp. The request's second argument is 0 here,
     * where twoHandshake passes 1, and it carries the bind token and port version.
     */
    public final void handShake() {
        reportConnectStage("first_handshake", null);
        if (TextUtils.isEmpty(bindToken)) {
            reportConnectStage("first_handshake", "bind_token_empty");
            notifyConnectFail(Constants.ConnectBleFailed.UUID_IS_EMPTY);
            PenLog.trace("handshake fail UUID_IS_EMPTY");
            logDebug("handshake fail UUID_IS_EMPTY");
            return;
        }
        PenLog.trace("handshake start");
        logDebug("handshake start");
        BluetoothLeOperation operation = this.bleOperation;
        boolean result = operation.sendData(
                new int[]{1, 2},
                new HandShakeReq(operation.getVersion(), 0, bindToken, this.bleDevice.getPortVersion()).toBytes(),
                (data, errCode) -> onHandshakeSent(data, errCode),
                data -> onHandshakeRsp(data)
        );
        if (!result) {
            PenLog.warn("BleAgentImpl", "HandShakeReq:one--sendFail");
            reportConnectStage("first_handshake", "send_fail");
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
        }
    }

    /**
     * A reason of 0 or more ends the exchange and removes the type 61 handler. Otherwise the
     * packet with index total - 1 ends the batch (total 3 means indices 0, 1 and 2), and the next
     * request goes out for rsp.getDate() if the helper accepted the packet.
     */
    public final void parseStatisticsRsp(int date, byte[] data) {
        SyncStatFileRsp rsp = null;
        try {
            rsp = new SyncStatFileRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PenLog.debug("BleAgentImpl", date + " syncStatistics result: " + rsp);
        if (rsp != null) {
            boolean result = StatisticsHelper.getInstance().handlePacket(rsp);
            if (rsp.getReason() >= 0) {
                bleOperation.removeResponse(61);
                PenLog.warn("BleAgentImpl", rsp.getDate() + " syncStatistics Reason:" + rsp.getReason());
            } else if (rsp.getTotal() == rsp.getIndex() + 1) {
                bleOperation.removeResponse(61);
                if (result) {
                    sendSyncStatistics(rsp.getDate());
                } else {
                    PenLog.warn("BleAgentImpl", rsp.getDate() + " uploadStatistics Fail");
                }
            }
        }
    }

    @Override
    public boolean isNoNsAgc() {
        return noNsAgc;
    }

    @Override
    public void testWifiResult(Long attachmentSize, BleCallback cb, BleError rspCb) {
        // Request type 124; testWifiInfo uses 123.
        boolean result = bleOperation.sendData(
                new int[]{124},
                new TestWifiResultReq(attachmentSize).toBytes(),
                (data, errCode) -> onTestWifiResultSent(cb, data, errCode),
                data -> parseTestWifiResultRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Full variant, used after the two-step handshake. On ports 5 and higher, a battery reply
     * leads on to time sync and failures count toward a connect failure. On older ports no battery
     * request is sent and time sync starts at once.
     */
    public final void queryBatteryLevel() {
        logDebug("getBatLevelCount:" + this.batteryRetryCount);
        if (isNewBatteryService()) {
            //新 查询电量
            requestBatteryInfo(success -> onBatteryRetry(success), rsp -> onBatteryResult((BatteryInfoRsp) rsp));
        } else {
            logDebug("old battery service");
            this.syncTimeRetryCount = 0;
            sendSyncTime();
        }
    }

    /**
     * Send failures of time sync: the 4th failure fails the attempt with SYNC_TIME_FAIL, and
     * earlier ones resend.
     */
    public final void onSyncTimeResult(boolean success) {
        if (!success) {
            if (++syncTimeRetryCount > 3) {
                notifyConnectFail(Constants.ConnectBleFailed.SYNC_TIME_FAIL);
            } else {
                sendSyncTime();
            }
        }
    }

    @Override
    public void setAutoStopRecord(Constants.CommonSwitch enable, BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.AUTO_STOP_RECORD, enable.getType(), 0L, cb, rspCb);
    }

    @Override
    public void getVpuGain(BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.VPU_GAIN, 0L, 0L, cb, rspCb);
    }

    /**
     * Sends the type 9 battery request whatever the port version, with the quiet handlers.
     */
    public final void queryBatteryLevelQuiet() {
        logDebug("getBatLevelCount:" + this.batteryRetryCount);
        requestBatteryInfo(success -> onBatteryRetryQuiet(success), rsp -> onBatteryResultQuiet((BatteryInfoRsp) rsp));
    }

    /**
     * The app's only CONNECTED report, reached from onSyncTimeRsp.
     */
    public final void notifyBtConnected() {
        try {
            this.deviceCallback.btStatusChange(getSerialNumber(), BluetoothStatus.CONNECTED);
        } catch (Exception e) {
            PenLog.warnWithCause("BleAgentImpl", e, "syncTime-" + syncTimeRetryCount);
        }
    }

    @Override
    public void getStorage(BleCallback cb, BleError rspCb) {
        // Request and reply type 6, the same type onData handles for unsolicited storage frames.
        boolean result = bleOperation.sendData(
                new int[]{6},
                new StorageReq().toBytes(),
                (data, errCode) -> onStorageSent(cb, data, errCode),
                data -> parseStorageRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void getAutoRecord(BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.AUTO_RECORD, 0L, 0L, cb, rspCb);
    }

    /**
     * Shared by both battery query variants and by their retries.
     */
    public void requestBatteryInfo(BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{9},
                new BatteryInfoReq().toBytes(),
                (data, errCode) -> onBatteryInfoSent(cb, data, errCode),
                data -> parseBatteryInfoRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * A parsed reply is the last setup step: the deadline is removed and the app is told
     * CONNECTED. A null reply shares the retry budget with send failures in onSyncTimeResult.
     */
    public final void onSyncTimeRsp(SyncTimeRsp rsp) {
        if (rsp != null) {
            ConnectHandler handler = this.timeoutHandler;
            handler.removeMessages(handler.MSG_TIMEOUT);
            if (this.deviceCallback != null) {
                AsyncUtils.runOnMainThread(() -> notifyBtConnected());
            }
        } else if (++syncTimeRetryCount > 3) {
            notifyConnectFail(Constants.ConnectBleFailed.SYNC_TIME_FAIL);
        } else {
            sendSyncTime();
        }
    }

    @Override
    public void getLedState(BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{33},
                new GetLedStateReq().toBytes(),
                (data, errCode) -> onGetLedStateSent(cb, data, errCode),
                data -> parseGetLedStateRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void deleteWifi(List ssidList, BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{125},
                new DeleteWifiReq(ssidList).toBytes(),
                (data, errCode) -> onDeleteWifiSent(cb, data, errCode),
                data -> parseDeleteWifiRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * A READ of REC_MODE; the reply sets bleDevice's recModeFlag in parseSettingRsp.
     */
    public void getRecMode(BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.REC_MODE, 0L, 0L, cb, rspCb);
    }

    public final void notifyHandshakeWaitSure(long nextTimeout) {
        try {
            // nextTimeout is the new handshake wait in milliseconds.
            this.deviceCallback.handshakeWaitSure(getSerialNumber(), nextTimeout);
        } catch (Exception e) {
            PenLog.warnWithCause("BleAgentImpl", e, "handshakeTimeoutChangeTo-" + nextTimeout);
        }
    }

    @Override
    public void setCallback(BleAgentCallback cb) {
        this.deviceCallback = cb;
    }

    @Override
    public boolean isScanning() {
        return this.bleOperation.isScanning();
    }

    /**
     * The assembler from getInstance is re-initialized with timestamp and firmwareVersion on every
     * call, and its request id goes into the request.
     */
    public void getFileListInternal(long timestamp, boolean flag, BleCallback cb, BleError rspCb) {
        FileListAssembler assembler = FileListAssembler.getInstance();
        assembler.init(timestamp, firmwareVersion);
        boolean result = bleOperation.sendData(
                new int[]{26},
                new FileListReq(assembler.getRequestId(), timestamp, flag).toBytes(),
                (data, errCode) -> onFileListSent(cb, data, errCode),
                data -> parseFileListRsp(assembler, rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    public final void parseSyncTimeRsp(BleError rspCb, byte[] data) {
        SyncTimeRsp rsp = null;
        try {
            rsp = new SyncTimeRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
        // A reply whose hasStatistics is true starts the statistics exchange from date 0.
        if (rsp != null) {
            if (rsp.hasStatistics()) {
                PenLog.info("BleAgentImpl", "start sync Statistics data");
                sendSyncStatistics(0);
            } else {
                PenLog.info("BleAgentImpl", "not Statistics data");
            }
        }
    }

    @Override
    public void stopSyncFile(BleCallback cb, BleError rspCb) {
        // Clears statisticsPending before sending type 30, even if the send is then refused.
        statisticsPending = false;
        boolean result = bleOperation.sendData(
                new int[]{30},
                new SyncRecFileStopReq().toBytes(),
                (data, errCode) -> onSyncFileStopSent(cb, data, errCode),
                data -> parseSyncFileStopRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void stopRecord(int source, BleCallback cb, BleError rspCb) {
        // Stops with type 1, matching startRecord.
        stopRecordInternal(source, 1, cb, rspCb);
    }

    /**
     * Replaces the pending connect timeout with the handshake timeout. It applies only when
     * timeout is positive and bleDevice.getBindInfo() is 0 (a pen not yet bound, whose user must
     * confirm), so a handshakeTimeout of 0 leaves no timeout armed. The app is told the new wait through handshakeWaitSure.
     */
    public final void scheduleHandshakeTimeout(long timeout) {
        // Called after the first handshake send on ports below 3, and after every second handshake
        // send.
        if (timeout > 0L && this.bleDevice.getBindInfo() == 0) {
            reportConnectStage("change_handshake_timeout", "timeout_" + timeout);
            PenLog.warn("BleAgentImpl", "HandShakeReq:handshakeTimeout-changeTo " + timeout);
            ConnectHandler handler = this.timeoutHandler;
            handler.removeMessages(handler.MSG_TIMEOUT);
            if (this.deviceCallback != null) {
                AsyncUtils.runAsyncNamed(() -> notifyHandshakeWaitSure(timeout), "handshakeWaitSure");
            }
            ConnectHandler delayHandler = this.timeoutHandler;
            delayHandler.sendEmptyMessageDelayed(delayHandler.MSG_TIMEOUT, timeout);
        } else if (this.bleDevice.getBindInfo() != 0 && !this.timeoutHandler.hasMessages(this.timeoutHandler.MSG_TIMEOUT)) {
            // a bound pen keeps a connect timeout while waiting for the reply
            ConnectHandler connectHandler = this.timeoutHandler;
            connectHandler.sendEmptyMessageDelayed(connectHandler.MSG_TIMEOUT, this.connectTimeout);
        }
    }

    @Override
    public void getDeviceState(BleCallback cb, BleError rspCb) {
        // Reply type 3 is parsed by parseDeviceStateRsp, which also updates statusFlag and
        // recording.
        boolean result = bleOperation.sendData(
                new int[]{3},
                new DeviceStatusReq().toBytes(),
                (data, errCode) -> onDeviceStateSent(cb, data, errCode),
                data -> parseDeviceStateRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void depair(boolean locked, BleCallback cb, BleError rspCb) {
        // DepairReq carries the locked flag on request and reply type 5.
        boolean result = this.bleOperation.sendData(
                new int[]{5},
                new DepairReq(locked).toBytes(),
                (data, errCode) -> onDepairSent(cb, data, errCode),
                data -> parseDepairRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    public void stopOtaPush() {
        OtaPushHelper.getInstance().cancel();
    }

    /**
     * Only logs the send result of a signature packet; progress depends on the replies.
     */
    public final void onRsaSignatureSent(byte[] reqData, int flag) {
        PenLog.warn("BleAgentImpl", "sendData:error1-" + flag + "-" + (reqData != null ? TntBleCommUtils.getInstance().bytesToHex(reqData) : "null"));
    }

    @Override
    public void setWifiMode(boolean enable, BleCallback cb, BleError rspCb) {
        // true is sent as 1 and false as 0, on the same type 10 that readWifiMode uses.
        boolean result = bleOperation.sendData(
                new int[]{10},
                new WifiModeReq(enable ? 1 : 0).toBytes(),
                (data, errCode) -> onWifiModeSent(cb, data, errCode),
                data -> parseWifiModeRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void setBoolSetting(boolean enable, BleCallback cb, BleError rspCb) {
        // Returns without a callback after destroy. With no device, nothing is sent and cb is not
        // called either.
        BluetoothLeOperation operation = this.bleOperation;
        if (operation == null) {
            return;
        }
        if (this.bleDevice != null && !operation.sendData(
                new int[]{109},
                new BoolSettingReq(enable).toBytes(),
                (data, errCode) -> onBoolSettingSent(cb, data, errCode),
                data -> parseBoolSettingRsp(rspCb, data)
        ) && cb != null) {
            cb.onCallback(false);
        }
    }

    public Boolean isOtaPushing() {
        return OtaPushHelper.getInstance().isSending();
    }

    /**
     * Acts only on the reply to the last packet, for example index 2 of 3. Replies to earlier
     * packets are only logged.
     */
    public final void onRsaSignatureRsp(int itemIndex, int totalPackets, byte[] resData) {
        PenLog.debug("BleAgentImpl", "RSA-sendData 收到" + (itemIndex + 1) + ":" + TntBleCommUtils.getInstance().bytesToHex(resData));
        if (itemIndex == totalPackets - 1) {
            // 65041 in reply asks for the user public key before the handshake
            if (TntBleCommUtils.getInstance().readUint16(resData, 0) == 65041) {
                sendRsaPublicKey();
            } else {
                handShake();
            }
        }
    }

    @Override
    public void setName(String name, BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{108},
                new SetNameReq(name).toBytes(),
                (data, errCode) -> onSetNameSent(cb, data, errCode),
                data -> parseSetNameRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void getDeviceStatus(BleCallback cb, BleError rspCb) {
        // Request type 141; onData also receives type 141 frames and forwards their status bytes.
        boolean result = bleOperation.sendData(
                new int[]{141},
                new GetDeviceStatusReq().toBytes(),
                (data, errCode) -> onGetDeviceStatusSent(cb, data, errCode),
                data -> parseGetDeviceStatusRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Port version 5 and higher selects the new battery service: port 4 takes the old route and
     * port 5 the new one. With no device, the old route is assumed.
     */
    public boolean isNewBatteryService() {
        BleDevice device = this.bleDevice;
        return device != null && device.getPortVersion() >= 5;
    }

    @Override
    public void testWifiInfo(Long attachmentSize, BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{123},
                new TestWifiInfoReq(attachmentSize).toBytes(),
                (data, errCode) -> onTestWifiInfoSent(cb, data, errCode),
                data -> parseTestWifiInfoRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void setVpuClk(int value, BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.VPU_CLK, value, 0L, cb, rspCb);
    }

    public final void notifyConnectFailToApp(Constants.ConnectBleFailed failReason) {
        try {
            // Reached on the main thread from notifyConnectFail.
            this.deviceCallback.bleConnectFail(getSerialNumber(), failReason);
        } catch (Exception e) {
            PenLog.warnWithCause("BleAgentImpl", e, "bleConnectFail-" + failReason);
        }
    }

    public final void parseRecordPauseRsp(BleError rspCb, byte[] data) {
        OpRecordPauseInfo rsp = null;
        try {
            rsp = new OpRecordPauseInfo(data);
            // A parsed pause reply clears recording, and a parsed resume reply sets it.
            recording = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * Send result of the second handshake. On success the handshake wait is armed, or the connect
     * deadline for a bound pen.
     */
    public final void onTwoHandshakeSent(byte[] data, int errCode) {
        if (errCode != 0) {
            PenLog.warn("BleAgentImpl", "HandShakeReq:error-" + errCode);
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_CMD_SEND_FAIL);
            return;
        }
        scheduleHandshakeTimeout(this.handshakeTimeoutMs);
    }

    @Override
    public boolean isBluetoothEnabled() {
        BluetoothLeOperation operation = this.bleOperation;
        if (operation == null) {
            PenLog.warn("BleAgentImpl", "isEnableBt: bleOperation is null");
            return false;
        }
        return operation.isBluetoothEnabled();
    }

    @Override
    public boolean hasPermission() {
        // From Android 12 (API S) BLUETOOTH_SCAN and BLUETOOTH_CONNECT are both required; earlier
        // versions need ACCESS_FINE_LOCATION. Any permission not granted gives false.
        String[] needed = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
                ? new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}
                : new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        for (String permission : needed) {
            if (context.checkSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Reply to the second handshake. Unlike the type 1 path, it does not set handshakeOk or write
     * version information to bleDevice, and it runs the full battery query, whose success starts
     * time sync.
     */
    public final void onTwoHandshakeRsp(byte[] data) {
        HandshakeRsp rsp;
        try {
            rsp = new HandshakeRsp(data);
        } catch (Exception e) {
            PenLog.exception("BleAgentImpl", e);
            reportConnectStage("two_handshake", e.getMessage());
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_FAIL);
            return;
        }
        logDebug("twoHandshakeRsp: " + rsp);
        if (rsp.getStatus() == 0) {
            firmwareVersion = rsp.getBuildNumber();
            maxDataLength = rsp.getValue();
            deviceType = rsp.getPortVersion();
            audioChannel = rsp.getDuration();
            supportWifi = rsp.getFree();
            noNsAgc = rsp.getTotal();
            isOggAudio = rsp.getSize();
            logDebug("audioChannel:" + audioChannel);
            logDebug("supportWifi:" + supportWifi);
            logDebug("noNsAgc:" + noNsAgc);
            logDebug("isOggAudio:" + isOggAudio);
            DeviceAgent.scaledLimit = (DeviceAgent.scaleFactor = audioChannel) * 80;
            DeviceAgent.sessionFlagOne = noNsAgc;
            DeviceAgent.sessionFlagTwo = isOggAudio;
            this.connected = true;
            reportConnectStage("two_handshake", "ok");
            this.batteryRetryCount = 0;
            queryBatteryLevel();
            getDeviceState(null, null);
            readVad(null, null);
        } else {
            reportConnectStage("two_handshake", "rsp_error_" + rsp.getStatus());
            notifyConnectFail(Constants.ConnectBleFailed.find(rsp.getStatus()));
        }
    }

    @Override
    public void setSaveRawFile(Constants.CommonSwitch enable, BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.SAVE_RAW_FILE, enable.getType(), 0L, cb, rspCb);
    }

    @Override
    public void resume() {
        // Called by syncFileInternal on the other agents before a transfer starts.
        this.bleOperation.onResume();
    }

    public final void parseRecordResumeRsp(BleError rspCb, byte[] data) {
        OpRecordResumeInfo rsp = null;
        try {
            rsp = new OpRecordResumeInfo(data);
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    public final void notifyConnectStage(String deviceId, String stage, String detail) {
        try {
            // Runs on the main thread and receives the serial captured when reportConnectStage was
            // called.
            this.deviceCallback.bleConnectStage(deviceId, stage, detail);
        } catch (Exception e) {
            PenLog.warnWithCause("BleAgentImpl", e, "bleConnectStage-" + stage);
        }
    }

    @Override
    public void fileDataCheck(int value, short interval, BleCallback cb, BleError rspCb) {
        // Value and interval go out as a FileDataCheckReq on type 117, and the reply is parsed
        // with firmwareVersion.
        boolean result = bleOperation.sendData(
                new int[]{117},
                new FileDataCheckReq(value, interval).toBytes(),
                (data, errCode) -> onFileDataCheckSent(cb, data, errCode),
                data -> parseFileDataCheckRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void getRecordTags(int currentCycle, int deleteCycle, int previousCycle, BleCallback cb, BleError rspCb) {
        // The shared helper records the three cycle values and firmwareVersion before the request,
        // so that parseGetRecordTagsRsp can check replies against them.
        TagsHelper helper = TagsHelper.getInstance();
        helper.setRequest(currentCycle, deleteCycle, previousCycle, this.firmwareVersion);
        boolean result = bleOperation.sendData(
                new int[]{38},
                new GetRecordTagsReq(currentCycle, deleteCycle, previousCycle).toBytes(),
                (data, errCode) -> onGetRecordTagsSent(cb, data, errCode),
                data -> parseGetRecordTagsRsp(helper, rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Despite its name, it logs at info level.
     */
    public final void logDebug(String msg) {
        PenLog.info("BleAgentImpl", msg);
    }

    /**
     * logIndex is set before sending so that incoming type 5 frames are parsed against it; a
     * refused send calls startCb with false and resets the index.
     */
    @Override
    public void startLogSync(int severity, int index, BleCallback startCb, BleError eventCb, ProgressListener progressCb, BleError completeCb) {
        this.logIndex = index;
        boolean result = bleOperation.sendData(
                new int[]{143, 144},
                new TwoIntCommandReq(severity, index).toBytes(),
                (data, errCode) -> onLogSyncSent(startCb, data, errCode),
                data -> onLogSyncData(eventCb, completeCb, progressCb, data)
        );
        if (!result) {
            if (startCb != null) {
                startCb.onCallback(false);
            }
            clearLogIndex();
        }
    }

    @Override
    public String getMacAddress() {
        // Read from bleOperation's BluetoothDevice, not from bleDevice; an empty string when none
        // is set.
        BluetoothDevice device = this.bleOperation.getBluetoothDevice();
        if (device != null) {
            return device.getAddress();
        }
        return "";
    }

    public final void logWarn(String msg) {
        PenLog.warn("BleAgentImpl", msg);
    }

    @Override
    public void setKey(String password, BleCallback cb, BleError rspCb) {
        // Request and reply type 130; the reply is parsed with firmwareVersion.
        boolean result = bleOperation.sendData(
                new int[]{130},
                new SetKeyReq(password).toBytes(),
                (data, errCode) -> onSetKeySent(cb, data, errCode),
                data -> parseSetKeyRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    @Override
    public void getSyncInIdleWifiList(BleCallback cb, BleError rspCb) {
        boolean result = bleOperation.sendData(
                new int[]{122},
                new GetSyncInIdleWifiListReq().toBytes(),
                (data, errCode) -> onGetSyncInIdleWifiListSent(cb, data, errCode),
                data -> parseSyncInIdleWifiListRsp(rspCb, data)
        );
        if (!result && cb != null) {
            cb.onCallback(false);
        }
    }

    /**
     * Only logs the send result of a public-key packet; the last reply alone drives the next step.
     */
    public final void onRsaPublicKeySent(int itemIndex, byte[] reqData, int flag) {
        PenLog.warn("BleAgentImpl", "sendRSAData:error1-" + flag + "-" + itemIndex + "-" + (reqData != null ? TntBleCommUtils.getInstance().bytesToHex(reqData) : "null"));
    }

    public final void onSyncTimeMessage() {
    }

    @Override
    public void getRecScene(BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.REC_SCENE, 0L, 0L, cb, rspCb);
    }

    @Override
    public void setVpuGain(int gain, BleCallback cb, BleError rspCb) {
        sendSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.VPU_GAIN, gain, 0L, cb, rspCb);
    }

    /**
     * Replies for five setting types are also cached on bleDevice. ENABLE_VAD is true only for
     * value 1. REC_MODE sets recModeFlag true for any value other than 2, so 0 gives true and 2
     * gives false. VAD_SENSITIVITY, VPU_GAIN and MIC_GAIN store the value cast to int.
     */
    public final void parseSettingRsp(BleError rspCb, byte[] data) {
        CommonSettingsRsp rsp = null;
        try {
            rsp = new CommonSettingsRsp(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rsp != null) {
            if (rsp.getType() == Constants.CommonSettings.SettingType.ENABLE_VAD.getCode()) {
                bleDevice.setEnableVad(rsp.getValue() == 1L);
            }
            if (rsp.getType() == Constants.CommonSettings.SettingType.REC_MODE.getCode()) {
                bleDevice.setRecModeFlag(rsp.getValue() != 2L);
            }
            if (rsp.getType() == Constants.CommonSettings.SettingType.VAD_SENSITIVITY.getCode()) {
                bleDevice.setVadSensitivity((int) rsp.getValue());
            }
            if (rsp.getType() == Constants.CommonSettings.SettingType.VPU_GAIN.getCode()) {
                bleDevice.setVpuGain((int) rsp.getValue());
            }
            if (rsp.getType() == Constants.CommonSettings.SettingType.MIC_GAIN.getCode()) {
                bleDevice.setMicGain((int) rsp.getValue());
            }
        }
        if (rspCb != null) {
            rspCb.onCallback(rsp);
        }
    }

    /**
     * The reply to the last public-key packet starts the handshake; replies to earlier packets are
     * only logged.
     */
    public final void onRsaPublicKeyRsp(int itemIndex, int totalPackets, byte[] resData) {
        PenLog.debug("BleAgentImpl", "RSA-sendRSAData 收到" + (itemIndex + 1) + ":" + TntBleCommUtils.getInstance().bytesToHex(resData));
        if (itemIndex == totalPackets - 1) {
            //开始安全握手
            handShake();
        }
    }

    /**
     * First step for ports 20 and higher. An empty serial number fails the attempt with
     * HANDSHAKE_FAIL. A missing signature only reports the stage and returns, without a failure
     * callback. Any other exception reports the stage and is rethrown as a RuntimeException.
     */
    public final void startRsaHandshake() {
        PenLog.warn("BleAgentImpl", "RSA-开始第一次握手");
        reportConnectStage("pre_handshake", null);
        String sn = this.bleDevice.getSerialNumber();
        if (TextUtils.isEmpty(sn)) {
            notifyConnectFail(Constants.ConnectBleFailed.HANDSHAKE_FAIL);
            return;
        }
        try {
            String snSignature = (String) this.bleOperation.getFlutterData("snSignature");
            if (snSignature == null) {
                reportConnectStage("pre_handshake", "sn_signature_empty");
                PenLog.warn("BleAgentImpl", "snSignature is null");
                return;
            }
            // The signature is stored as Base64 without line breaks and is sent as the decoded
            // bytes.
            byte[] data = Base64.decode(snSignature, Base64.NO_WRAP);

            PenLog.warn("BleAgentImpl", "RSA-签名 ：" + sn + " " + data.length);
            // the signature is sent in packets of at most 100 bytes
            int totalPackets = (data.length + 99) / 100;
            // A 256-byte signature gives (256 + 99) / 100 = 3 packets: bytes 0-99, 100-199 and
            // 200-255. Each packet also carries the reconnect flag.
            for (int index = 0; index < totalPackets; index++) {
                int start = index * 100;
                byte[] chunk = Arrays.copyOfRange(data, start, Math.min(start + 100, data.length));
                byte[] rsaData = new RsaSignatureReq(index, totalPackets, chunk, reconnect).toBytes();
                final int itemIndex = index;
                // Each packet registers reply types 65041 and 65042 and captures its own index for
                // onRsaSignatureRsp.
                this.bleOperation.sendData(
                        new int[]{65041, 65042}, rsaData,
                        (reqData, flag) -> onRsaSignatureSent(reqData, flag),
                        resData -> onRsaSignatureRsp(itemIndex, totalPackets, resData)
                );
            }
        } catch (Exception e) {
            reportConnectStage("pre_handshake", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * The device the operation layer is talking to, or null when none is set.
     */
    public BleDevice getConnectedBleDevice() {
        return this.bleDevice;
    }

    /**
     * Whether the app is in the foreground, as the app last reported it.
     */
    public volatile boolean active = false;

    /**
     * Stores the flag, echoes it to onActive, and reports through onResult whether the agent is
     * still alive.
     */
    @Override
    public void setActive(boolean active, BleCallback onActive, ActiveCallback onResult) {
        this.active = active;
        if (onActive != null) {
            onActive.onCallback(active);
        }
        if (onResult != null) {
            onResult.onResult(new ActiveCallback.ActiveResult(!isDestroyed()));
        }
    }

    // Accessors for the sync packet handlers, which hold the agent they work for.
    public static int getProtocolVersion(BleAgentImpl agent) {
        // The handshake build number, which the sync handlers use as the protocol version.
        return agent.firmwareVersion;
    }

    public static void logWarnOf(BleAgentImpl agent, String msg) {
        agent.logWarn(msg);
    }

    public static void logDebugOf(BleAgentImpl agent, String msg) {
        agent.logDebug(msg);
    }

    public static boolean isStatisticsPending(BleAgentImpl agent) {
        return agent.statisticsPending;
    }

    public static void setStatisticsPending(BleAgentImpl agent, boolean pending) {
        agent.statisticsPending = pending;
    }

    public static BluetoothLeOperation getBleOperation(BleAgentImpl agent) {
        return agent.bleOperation;
    }

    /**
     * The three numbers map in order onto syncFileInternal's startTime, endTime and timeout.
     */
    public static void syncWithDeviceOf(BleAgentImpl agent, long sessionId, long offset, long fileSize, boolean retryOnError, BleCallback cb, BleError rspCb, BleError endCb, FileSyncListener syncListener) {
        agent.syncFileInternal(sessionId, offset, fileSize, retryOnError, cb, rspCb, endCb, syncListener);
    }

    /**
     * Forwards the send result to onSyncFileSendResult, which owns the retry count.
     */
    public static void onSyncCallbackOf(BleAgentImpl agent, boolean retryOnError, long sessionId, long offset, long fileSize, BleCallback cb, BleError rspCb, BleError endCb, FileSyncListener syncListener, byte[] data, int errCode) {
        agent.onSyncFileSendResult(retryOnError, sessionId, offset, fileSize, cb, rspCb, endCb, syncListener, data, errCode);
    }

    /**
     * Inner Handler on the Looper of the thread that built the agent. MSG_TIMEOUT is the single
     * setup deadline: connectWithTimeout arms it, scheduleHandshakeTimeout may replace it, and it
     * is removed by time-sync success, failures, disconnect and destroy.
     */
    public class ConnectHandler extends Handler {
        public final int MSG_TIMEOUT = 1;
        public final int MSG_SYNC_TIME = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // A timeout becomes a TIME_OUT failure through notifyConnectFail, which closes or
            // clears the link as appropriate.
            if (what == MSG_TIMEOUT) {
                removeMessages(MSG_TIMEOUT);
                notifyConnectFail(Constants.ConnectBleFailed.TIME_OUT);
            } else if (what == MSG_SYNC_TIME) {
                onSyncTimeMessage();
            }
        }
    }
}
