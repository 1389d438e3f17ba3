/*
 * Keeps one shared agent that owns a Bluetooth handle and a Wi-Fi session for a serial number,
 * tracks which Bluetooth devices are connected, and passes their events on to two listener lists.
 * The constructor builds both handles and wires each one to a relay object. It then starts a
 * background customer check. Bluetooth connect-failure, disconnect and adapter-off events update
 * the devices list and the active device before listeners are told; other events pass straight
 * through. Each relay copies its listener list before the loop. An exception from any listener
 * ends that loop and is logged, and some events reach listeners on a background task while others
 * arrive on the caller's thread.
 */
package app.agent;

import android.content.Context;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.WifiStatus;

import java.util.ArrayList;
import java.util.List;

import app.ble.BleAgentCallback;
import app.ble.BleAgentImpl;
import app.ble2.AsyncUtils;
import app.ble2.OtaPushHelper;
import app.ble2.PenLog;
import app.ble2.RecorderApiClient;
import ble.BleDeviceApi;
import ble.DeviceSession;
import app.ble.response.DeviceStatusRsp;
import app.ble.response.FotaResult;
import app.ble.response.LogSyncEndInfo;
import app.ble.response.LogSyncStopInfo;
import app.ble.response.OpRecordPauseInfo;
import app.ble.response.OpRecordResumeInfo;
import app.ble.response.RecordStartRsp;
import app.ble.response.RecordStopRsp;
import app.ble.response.StatusRsp;
import app.ble.response.StickAnglesInfo;
import app.ble.response.StorageRsp;
import callback.BleCallback;
import callback.BleError;
import reply.TipsMsg;
import reply.WifiCloseMsg;
import wifi.DeviceListener;
import wifi.WifiAgentImpl;

/**
 * Singleton that relays BLE and Wi-Fi device events to the registered listeners.
 */
public class DeviceAgent {
    /**
     * Written once by getInstance under the class lock; volatile so the unlocked read in
     * getInstance sees a fully built agent from another thread.
     */
    public static volatile DeviceAgent instance;
    public final Context appContext;
    public final String serialNumber;
    /**
     * The device that connectDevice, loadSettings and switchToLastDevice act on. Removal and
     * adapter-off replace it with a fresh BleAgentImpl for the agent's own serial number, so the
     * code in this class reads it without null checks.
     */
    public BleDeviceApi currentDevice;
    /**
     * Set from outside this class. btStatusChange promotes it to active when its serial number
     * connects while the active device isn't scanning, and clears it then and on adapter off.
     */
    public BleDeviceApi secondaryDevice;
    /**
     * Connected handles in the order their CONNECTED events came; switchToLastDevice picks the
     * last entry. add doesn't check for an existing entry, so a repeated CONNECTED event lists the
     * same handle twice, and removeDevice removes every match.
     */
    public final ArrayList<BleDeviceApi> devices=new ArrayList<>();
    /**
     * loadSettings overwrites scaleFactor with the active device's channel count and scaledLimit
     * with that count times 80; the defaults 1 and 80 are the one-channel values.
     */
    public static int scaledLimit=80,scaleFactor=1,counter=0;
    /**
     * sessionFlagOne and sessionFlagTwo take the active device's isNoNsAgc and isOggAudio in
     * loadSettings; being static, every reader shares the last loaded device's values.
     */
    public static boolean autoCheck =true, sessionFlagOne = false, sessionFlagTwo=false;
    public static String versionTag = "V";

    /**
     * Null until the first addDeviceListener call, which is why every BLE relay method checks it
     * before notifying.
     */
    public List<BleAgentCallback> deviceListeners;
    /**
     * Null until the first addWifiListener call; the Wi-Fi relay checks it both before scheduling
     * and inside each notify helper.
     */
    public List<DeviceListener> wifiListeners;
    public DeviceSession wifiManager;
    public final  String logTag = "TntAgent";

    /**
     * Returns the singleton without creating it, so the result is null before any getInstance
     * call.
     */
    public static DeviceAgent peekInstance() {
        return instance;
    }

    /**
     * Only the first call's context and serial number are used. A later getInstance(ctx, "B")
     * after getInstance(ctx, "A") returns the agent built for "A" and ignores its arguments.
     */
    public static DeviceAgent getInstance(Context context, String serialNumber) {
        if (instance == null) {
            synchronized (DeviceAgent.class) {
                if (instance == null) {
                    instance = new DeviceAgent(context, serialNumber);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true without adding when the listener is already present, so a listener registered
     * twice still hears each event once. Otherwise it returns the result of ArrayList.add, which
     * is true.
     */
    public boolean addDeviceListener(BleAgentCallback listener) {
        if (deviceListeners==null) {
            deviceListeners = new ArrayList<>();
        }
        if (deviceListeners.contains(listener)) {
            return true;
        }
        return deviceListeners.add(listener);
    }

    /**
     * Same registration rule as addDeviceListener, for the Wi-Fi listener list.
     */
    public boolean addWifiListener(DeviceListener listener) {
        if (wifiListeners==null) {
            wifiListeners = new ArrayList<>();
        }
        if (wifiListeners.contains(listener)) {
            return true;
        }
        return wifiListeners.add(listener);
    }

    public BleDeviceApi getActiveDevice() {
        return currentDevice;
    }

    /**
     * Returns the live tracking list as a raw type, so callers that change it change what
     * switchToLastDevice and removeDevice see.
     */
    public ArrayList getDeviceList() {
        return devices;
    }

    /**
     * Forwards both callbacks to the active device; without one, reports false and null to them.
     */
    public void connectDevice(BleCallback successCallback, BleError errorCallback) {
        // With an active device, both callbacks go to getDeviceState. Without one, each non-null
        // callback is called right away: the success callback with false, the error callback with
        // null.
        if (currentDevice!=null) {
            currentDevice.getDeviceState(successCallback, errorCallback);
        } else {
            if (successCallback!=null) {
                successCallback.onCallback(false);
            }
            if (errorCallback!=null) {
                errorCallback.onCallback(null);
            }
        }
    }

    public DeviceSession getWifiManager() {
        return wifiManager;
    }

    /**
     * The constructor is public, so calling it directly bypasses the singleton and gives a
     * separate agent with its own handles.
     */
    public DeviceAgent(Context context, String serialNumber) {
        // The application context is kept because the agent lives in a static field and would
        // otherwise hold whatever context was passed in.
        this.appContext = context.getApplicationContext();
        this.serialNumber = serialNumber;
        currentDevice = new BleAgentImpl(context.getApplicationContext(), serialNumber);
        // The relay fields are initialised before the constructor body runs, so deviceEventRelay
        // and wifiEventRelay are already non-null here.
        currentDevice.setCallback(deviceEventRelay);
        wifiManager = new WifiAgentImpl(context.getApplicationContext(), serialNumber);
        wifiManager.setListener(wifiEventRelay);
        // Runs checkCustomer on a background task, so construction doesn't wait for the key check.
        scheduleCustomerCheck();
    }

    /**
     * Logs an error when the customer check for the serial number fails.
     */
    public final void checkCustomer() {
        RecorderApiClient client = RecorderApiClient.getInstance();
        // A failed check is only logged; the agent and its devices keep working as before.
        if (!client.isAppKeyValid(appContext, serialNumber)) {
            PenLog.error(logTag, "!!!checkCustomer fail :"+ serialNumber);
        }
    }

    /**
     * Relays BLE events to the registered device listeners.
     */
    public final BleAgentCallback deviceEventRelay = new BleAgentCallback() {
        // Pass-through pattern used by most BLE events: log, copy the listeners, call each on the
        // caller's thread, then clear the copy. An exception from one listener ends the loop, so
        // listeners after it miss that event.
        @Override public void batteryLevelUpdate(String firmwareName, int percent) {
            PenLog.info(logTag,"batteryLevelUpdate:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    // Iterating a copy keeps a listener that registers another listener during
                    // delivery from breaking the loop with a concurrent-modification error.
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.batteryLevelUpdate(firmwareName,percent);
                    }
                    // Clearing empties only the local copy; deviceListeners keeps every
                    // registration.
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag,e,logTag+ "-batteryLevelUpdate-"+percent);
                }
            }
        }

        @Override public void bleConnectFail(String firmwareName, Constants.ConnectBleFailed reason) {
            PenLog.info(logTag,"bleConnectFail:"+firmwareName);
            // Removes the failed device and falls back to the last connected one before notifying,
            // so listeners already see the updated active device.
            removeDevice(firmwareName);
            switchToLastDevice();
            if (deviceListeners!=null) {
                // Listeners run later on a named background task; notifyBleConnectFail checks the
                // list again when that task runs.
                AsyncUtils.runAsyncNamed(()-> notifyBleConnectFail(firmwareName, reason), logTag + "-bleConnectFail");
            }
        }
        private void notifyBleConnectFail(String firmwareName, Constants.ConnectBleFailed reason) {
            try {
                if (deviceListeners!=null) {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.bleConnectFail(firmwareName,reason);
                    }
                    listeners.clear();
                }
            } catch(Exception e) {
                PenLog.warn(logTag,e,logTag+ "-bleConnectFail-"+reason);
            }
        }

        // Changes no state and logs nothing; only passes the three values to listeners on a
        // background task.
        @Override public void bleConnectStage(String connectionState, String stage, String phase) {
            if (deviceListeners!=null) {
                AsyncUtils.runAsyncNamed(()-> notifyBleConnectStage(connectionState, stage, phase), logTag + "-bleConnectStage");
            }
        }
        private void notifyBleConnectStage(String connectionState, String stage, String phase) {
            try {
                if (deviceListeners!=null) {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.bleConnectStage(connectionState,stage,phase);
                    }
                    listeners.clear();
                }
            } catch(Exception e) {
                PenLog.warn(logTag,e,logTag+ "-bleConnectStage-"+stage);
            }
        }
        // Updates device tracking for the reported serial number first, then notifies listeners
        // for every status, including ones no branch below handles.
        @Override public void btStatusChange(String firmwareName, BluetoothStatus status) {
            PenLog.info(logTag,"btStatusChange:"+firmwareName+", "+status);
            PenLog.info(logTag,"cur sn:"+currentDevice.getSerialNumber());
            // CONNECTED is tracked only for the active device's serial number or the secondary
            // device's. Any other name is passed to listeners without being listed.
            if (status==BluetoothStatus.CONNECTED) {
                if (firmwareName.equals(currentDevice.getSerialNumber())) {
                    devices.add(currentDevice);
                } else if (secondaryDevice!=null && firmwareName.equals(secondaryDevice.getSerialNumber())) {
                    devices.add(secondaryDevice);
                    // While the active device scans, the secondary device is listed but not
                    // promoted; a later switchToLastDevice, after its scan, can still pick it as
                    // the last entry.
                    if (!currentDevice.isScanning()) {
                        currentDevice = secondaryDevice;
                        secondaryDevice = null;
                    }
                }
            } else if (status==BluetoothStatus.DISCONNECTED) {
                removeDevice(firmwareName);
                switchToLastDevice();
            } else if (status==BluetoothStatus.OFF) {
                PenLog.notice(logTag,"BluetoothStatus.OFF");
                devices.clear();
                secondaryDevice = null;
                currentDevice = new BleAgentImpl(appContext, serialNumber);
                currentDevice.setCallback(deviceEventRelay);
            }

            // Runs after the bookkeeping above, so listeners read the updated devices and
            // currentDevice.
            if (deviceListeners!=null) {
                AsyncUtils.runAsyncNamed(()-> notifyBtStatusChange(firmwareName, status), logTag + "-btStatusChange");
            }
        }
        private void notifyBtStatusChange(String firmwareName, BluetoothStatus status) {
            try {
                if (deviceListeners!=null) {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.btStatusChange(firmwareName,status);
                    }
                    listeners.clear();
                }
            } catch(Exception e) {
                PenLog.warn(logTag,e,logTag+ "-btStatusChange-"+status);
            }
        }
        // Charging state changes no tracking; delivered on the caller's thread.
        @Override public void chargingStatusChange(String firmwareName, boolean isCharging) {
            PenLog.info(logTag,"chargingStatusChange:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.chargingStatusChange(firmwareName,isCharging);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag,e,logTag+ "-chargingStatusChange-"+isCharging);
                }
            }
        }
        // Bluetooth firmware results pass straight through; Wi-Fi OTA status is handled separately
        // in the Wi-Fi relay's onOTAStatus.
        @Override public void deviceFotaResult(String firmwareName, FotaResult result) {
            PenLog.info(logTag,"蓝牙监控 deviceFotaResult:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceFotaResult(firmwareName,result);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag,e,logTag+ "-deviceFotaResult-"+result);
                }
            }
        }
        @Override public void deviceLogSyncEnd(String firmwareName, LogSyncEndInfo info) {
            PenLog.info(logTag,"deviceLogSyncEnd:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceLogSyncEnd(firmwareName,info);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag,e,logTag+ "-deviceLogSyncEnd-"+info);
                }
            }
        }
        @Override public void deviceLogSyncStop(String firmwareName, LogSyncStopInfo info) {
            PenLog.info(logTag,"deviceLogSyncStop:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceLogSyncStop(firmwareName,info);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag,e,logTag+ "-deviceLogSyncStop-"+info);
                }
            }
        }
        // The same array reference goes to every listener, so a change one listener makes is
        // visible to the next.
        @Override public void deviceNewFeature(byte[] featureMask) {
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceNewFeature(featureMask);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag,e,logTag+ "-deviceNewFeature-"+featureMask);
                }
            }
        }
        // Recording events change no device tracking and arrive on the caller's thread.
        @Override public void deviceOpRecordPause(String firmwareName, OpRecordPauseInfo info) {
            PenLog.info(logTag,"deviceOpRecordPause:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceOpRecordPause(firmwareName, info);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-deviceOpRecordPause-" + info);
                }
            }
        }
        @Override public void deviceOpRecordResume(String firmwareName, OpRecordResumeInfo info) {
            PenLog.info(logTag,"deviceOpRecordResume:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceOpRecordResume(firmwareName, info);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-deviceOpRecordResume-" + info);
                }
            }
        }
        @Override public void deviceOpRecordStart(String firmwareName, RecordStartRsp info) {
            PenLog.info(logTag,"deviceOpRecordStart:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceOpRecordStart(firmwareName, info);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-deviceOpRecordStart-" + info);
                }
            }
        }
        @Override public void deviceOpRecordStop(String firmwareName, RecordStopRsp info) {
            PenLog.info(logTag,"deviceOpRecordStop:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceOpRecordStop(firmwareName, info);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-deviceOpRecordStop-" + info);
                }
            }
        }
        // Storage responses pass through unchanged; the agent keeps no storage state.
        @Override public void deviceOpStorageRsp(String firmwareName, StorageRsp info) {
            PenLog.info(logTag,"deviceOpStorageRsp:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceOpStorageRsp(firmwareName, info);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-deviceOpStorageRsp-" + info);
                }
            }
        }
        @Override public void deviceStatusDetailed(String firmwareName, byte[] statusBuffer) {
            // Reading statusBuffer.length here means a null buffer throws before any listener is
            // scheduled.
            PenLog.info(logTag, "deviceStatusDetailed: sn=" + firmwareName + ", rawStatus length=" + statusBuffer.length);
            if (deviceListeners!=null) {
                AsyncUtils.runAsyncNamed(()-> notifyDeviceStatusDetailed(firmwareName, statusBuffer), logTag + "-deviceStatusDetailed");
            }
        }
        // Runs on the background task, so listeners receive the array after deviceStatusDetailed
        // has returned; every listener gets the same array reference.
        private void notifyDeviceStatusDetailed(String firmwareName, byte[] statusBuffer) {
            try {
                List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                for (BleAgentCallback listener : listeners) {
                    listener.deviceStatusDetailed(firmwareName, statusBuffer);
                }
                listeners.clear();
            } catch (Exception e) {
                PenLog.warn(logTag, e, "deviceStatusListener.onDeviceStatusChanged failed");
            }
        }
        @Override public void deviceStatusRsp(String firmwareName, DeviceStatusRsp info) {
            PenLog.info(logTag,"deviceStatusRsp:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceStatusRsp(firmwareName, info);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-deviceStatusRsp-" + info);
                }
            }
        }
        // Reported only to the BLE listeners; Wi-Fi listeners hear from the Wi-Fi session through
        // the separate relay.
        @Override public void deviceSwitchWifiMode(String firmwareName, StatusRsp info) {
            PenLog.info(logTag,"deviceSwitchWifiMode:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceSwitchWifiMode(firmwareName, info);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-deviceSwitchWifiMode-" + info);
                }
            }
        }
        @Override public void deviceWifiSyncStartRsp(String firmwareName, int status) {
            PenLog.info(logTag,"deviceWifiSyncStartRsp:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.deviceWifiSyncStartRsp(firmwareName, status);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-deviceWifiSyncStartRsp-" + status);
                }
            }
        }
        // resendDelay is passed through unchanged; the agent schedules nothing with it.
        @Override public void handshakeWaitSure(String firmwareName, long resendDelay) {
            PenLog.info(logTag,"handshakeWaitSure:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.handshakeWaitSure(firmwareName, resendDelay);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-handshakeWaitSure-" + resendDelay);
                }
            }
        }
        @Override public void motorStatus(String firmwareName, int status) {
            PenLog.info(logTag,"motorStatus:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.motorStatus(firmwareName, status);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-motorStatus-" + status);
                }
            }
        }
        // The agent keeps no MTU value; mtu and the flag go only to listeners.
        @Override public void mtuChange(String firmwareName, int mtu, boolean flag) {
            PenLog.info(logTag,"mtuChange:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.mtuChange(firmwareName, mtu, flag);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-mtuChange-" + mtu);
                }
            }
        }
        // Not logged, unlike most events here; the value goes straight to listeners.
        @Override public void rssiChange(String firmwareName, int rssi) {
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.rssiChange(firmwareName, rssi);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-rssiChange-" + rssi);
                }
            }
        }
        // Scan results are not added to devices; tracking starts only on a CONNECTED status in
        // btStatusChange.
        @Override public void scanBleDeviceReceiver(BleDevice device) {
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.scanBleDeviceReceiver(device);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-scanBleDeviceReceiver-" + device);
                }
            }
        }
        // A scan failure leaves the active device and the devices list untouched.
        @Override public void scanFail(Constants.ScanFailed reason) {
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.scanFail(reason);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-scanFail-" + reason);
                }
            }
        }
        // This event removes nothing; only a connect failure or a DISCONNECTED status takes a
        // device out of devices.
        @Override public void sendMoreFailDisconnect(String firmwareName) {
            PenLog.info(logTag,"sendMoreFailDisconnect:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.sendMoreFailDisconnect(firmwareName);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-sendMoreFailDisconnect");
                }
            }
        }
        @Override public void stickAngles(String firmwareName, StickAnglesInfo info) {
            PenLog.info(logTag,"angles:"+firmwareName);
            if (deviceListeners!=null) {
                try {
                    List<BleAgentCallback> listeners = new ArrayList<>(deviceListeners);
                    for (BleAgentCallback listener : listeners) {
                        listener.stickAngles(firmwareName, info);
                    }
                    listeners.clear();
                } catch(Exception e) {
                    PenLog.warn(logTag, e, logTag + "-stickAngles-" + info);
                }
            }
        }
    };

    /**
     * Destroys and removes every listed device with this name, then recreates the active device when needed.
     * @param firmwareName name.
     */
    public final void removeDevice(String firmwareName) {
        // Walks backwards so remove(i) shifts only entries already visited. Each match is
        // destroyed before removal, and every duplicate with the name goes.
        for (int i = devices.size()-1; i>=0; i--) {
            if (firmwareName.equals(devices.get(i).getSerialNumber())) {
                devices.get(i).destroy();
                devices.remove(i);
            }
        }

        // Rebuilds the active handle when it is null, still connected, the list is now empty, it
        // has the removed name, or its serial is empty; the null test comes first so the later
        // calls are safe. Example: devices [A, B], active B; removing B leaves [A], B matches, so
        // a fresh handle is built, and the caller's switchToLastDevice then makes A active.
        if (currentDevice==null || currentDevice.isConnected() ||
            devices.isEmpty() || firmwareName.equals(currentDevice.getSerialNumber()) ||
             currentDevice.getSerialNumber().isEmpty()) {
            // The fresh handle always uses the agent's own serial number and is rewired to
            // deviceEventRelay so its events still arrive.
            currentDevice = new BleAgentImpl(appContext, serialNumber);
            currentDevice.setCallback(deviceEventRelay);
        }
    }

    /**
     * Copies the active device's values into the static fields.
     */
    public final void loadSettings() {
        // The same values the handshake stores: scaleFactor is the audio channel count and
        // scaledLimit 80 times it, as with the defaults 1 and 80.
        scaleFactor = currentDevice.getAudioChannel();
        scaledLimit = currentDevice.getAudioChannel() * 80;
        // Called here only from switchToLastDevice, so the fresh handles built by removeDevice or
        // adapter off leave these statics at the last loaded device's values.
        sessionFlagOne = currentDevice.isNoNsAgc();
        sessionFlagTwo = currentDevice.isOggAudio();
    }

    /**
     * Switches to the last device.
     */
    public void switchToLastDevice() {
        // A scanning active device keeps its place, and the statics are not reloaded.
        if (currentDevice.isScanning()) {
            return;
        }
        // An empty list keeps the current active handle. With devices [A, B, C], C becomes active
        // and its settings are loaded.
        if (devices.size()>0) {
            currentDevice = devices.get(devices.size()-1);
            loadSettings();
        }
    }

    /**
     * Relays Wi-Fi events to the registered Wi-Fi listeners.
     */
    public final DeviceListener wifiEventRelay = new DeviceListener() {
        @Override
        public void batteryLevelUpdate(boolean isCharging, int batteryLevel, int type) {
            // Every Wi-Fi event except onOTAStatus is delivered to listeners on a named background
            // task.
            if (wifiListeners != null) {
                AsyncUtils.runAsyncNamed(()-> notifyBatteryLevelUpdate(isCharging, batteryLevel, type), logTag + "-batteryLevelUpdate");
            }
        }
        private void notifyBatteryLevelUpdate(boolean isCharging, int batteryLevel, int type) {
            try {
                if (wifiListeners!=null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        // Listener exceptions end the loop for that event and are logged with the
                        // three values.
                        listener.batteryLevelUpdate(isCharging, batteryLevel, type);
                    }
                    listeners.clear();
                }
            } catch(Exception e) {
                PenLog.warn(logTag,e,logTag+ "-batteryLevelUpdate-"+isCharging+"-"+batteryLevel+"-"+type);
            }
        }

        @Override
        public void clientConnected() {
            if (wifiListeners!=null){
                // No values to pass; the task only calls clientConnected on a copy of the list.
                AsyncUtils.runAsyncNamed(()-> notifyClientConnected(), logTag + "-clientConnected");
            }
        }
        private void notifyClientConnected() {
            try {
                if (wifiListeners!=null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        listener.clientConnected();
                    }
                    listeners.clear();
                }
            } catch(Exception e) {
                PenLog.warn(logTag, e, logTag + "-clientConnected-");
            }
        }

        @Override
        public void clientDisconnect() {
            if (wifiListeners!=null) {
                AsyncUtils.runAsyncNamed(()-> notifyClientDisconnect(), logTag + "-clientDisconnect");
            }
        }
        private void notifyClientDisconnect() {
            try {
                if (wifiListeners!=null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        listener.clientDisconnect();
                    }
                    listeners.clear();
                }

            } catch(Exception e) {
                PenLog.warn(logTag, e, logTag + "-clientDisconnect-");
            }
        }

        @Override
        public void clientTips(TipsMsg tips) {
            if (wifiListeners!=null) {
                // The tips object is passed unchanged to every listener.
                AsyncUtils.runAsyncNamed(()-> notifyClientTips(tips), logTag + "-clientTips");
            }
        }

        private void notifyClientTips(TipsMsg tips) {
            try {
                if (wifiListeners != null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        listener.clientTips(tips);
                    }
                    listeners.clear();
                }
            } catch (Exception e) {
                PenLog.warn(logTag, e, logTag + "-clientTips-" + tips);
            }
        }

        @Override
        public void onOTAProgress(double progress) {
            if (wifiListeners != null) {
                // The progress value is forwarded unchanged, on a background task.
                AsyncUtils.runAsyncNamed(()-> notifyOtaProgress(progress), logTag + "-clientConnected");
            }
        }

        @Override
        public void onOTAStatus(Constants.OtaUpgradeStatus otaUpgradeStatus) {
            // A status code of 0 stops OtaPushHelper's Wi-Fi sending. Other codes do nothing, and
            // no OTA status reaches the Wi-Fi listeners.
            if (otaUpgradeStatus.getStatusCode() == 0){
                OtaPushHelper.getInstance().stopWifiSend();
            }
        }

        @Override
        public void deviceSwitchBtMode(WifiCloseMsg reason) {
            // Only notifies; the agent's Bluetooth tracking is not changed by this event.
            if (wifiListeners != null) {
                AsyncUtils.runAsyncNamed(()-> notifyDeviceSwitchBtMode(reason), logTag + "-deviceSwitchBtMode");
            }
        }
        private void notifyDeviceSwitchBtMode(WifiCloseMsg reason) {
            try {
                if (wifiListeners != null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        listener.deviceSwitchBtMode(reason);
                    }
                    listeners.clear();
                }
            } catch (Exception e) {
                PenLog.warn(logTag, e, logTag + "-deviceSwitchBtMode-" + reason);
            }
        }
        private void notifyOtaProgress(double progress) {
            try {
                if (wifiListeners != null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        listener.onOTAProgress(progress);
                    }
                    listeners.clear();
                }
            } catch (Exception e) {
                PenLog.warn(logTag, e, logTag + "-clientConnected-");
            }
        }
        @Override
        public void wifiConnectFail(Constants.ConnectWifiFailed reason) {
            if (wifiListeners != null) {
                // The failure reason reaches listeners unchanged; the Wi-Fi session itself is not
                // touched here.
                AsyncUtils.runAsyncNamed(()-> notifyWifiConnectFail(reason), logTag + "-wifiConnectFail");
            }
        }
        private void notifyWifiConnectFail(Constants.ConnectWifiFailed reason) {
            try {
                if (wifiListeners != null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        listener.wifiConnectFail(reason);
                    }
                    listeners.clear();
                }
            } catch (Exception e) {
                PenLog.warn(logTag, e, logTag + "-wifiConnectFail-" + reason);
            }
        }

        @Override
        public void wifiConnected() {
            // Connection state is not stored in the agent; listeners must keep their own.
            if (wifiListeners != null) {
                AsyncUtils.runAsyncNamed(()-> notifyWifiConnected(), logTag + "-wifiConnected");
            }
        }
        private void notifyWifiConnected() {
            try {
                if (wifiListeners != null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        listener.wifiConnected();
                    }
                    listeners.clear();
                }
            } catch (Exception e) {
                PenLog.warn(logTag, e, logTag + "-wifiConnected-");
            }
        }

        @Override
        public void wifiDisconnected() {
            if (wifiListeners!=null) {
                AsyncUtils.runAsyncNamed(()-> notifyWifiDisconnected(), logTag + "-wifiDisconnected");
            }
        }
        private void notifyWifiDisconnected() {
            try {
                if (wifiListeners != null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        listener.wifiDisconnected();
                    }
                    listeners.clear();
                }
            } catch (Exception e) {
                PenLog.warn(logTag, e, logTag + "-wifiDisconnected-");
            }
        }

        @Override
        public void wifiScanFinish() {
            // Scan results aren't passed here; listeners only learn that the scan finished.
            if (wifiListeners!=null) {
                AsyncUtils.runAsyncNamed(()-> notifyWifiScanFinish(), logTag + "-wifiScanFinish");
            }
        }
        private void notifyWifiScanFinish() {
            try {
                if (wifiListeners != null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        listener.wifiScanFinish();
                    }
                    listeners.clear();
                }
            } catch (Exception e) {
                PenLog.warn(logTag, e, logTag + "-wifiScanFinish-");
            }
        }

        @Override public void wifiStatusChange(WifiStatus oldStatus, WifiStatus status) {
            if (wifiListeners!=null) {
                // Both the previous and the new status are forwarded; the warning logged on
                // failure includes only the previous one.
                AsyncUtils.runAsyncNamed(()-> notifyWifiStatusChange(oldStatus, status), logTag + "-wifiStatusChange");
            }
        }
        private void notifyWifiStatusChange(WifiStatus oldStatus, WifiStatus status) {
            try {
                if (wifiListeners != null) {
                    List<DeviceListener> listeners = new ArrayList<>(wifiListeners);
                    for (DeviceListener listener : listeners) {
                        listener.wifiStatusChange(oldStatus, status);
                    }
                    listeners.clear();
                }
            } catch (Exception e) {
                PenLog.warn(logTag, e, logTag + "-wifiStatusChange-" + oldStatus);
            }
        }
    };

    /**
     * Called from the constructor and public, so callers can run the key check again; it always
     * runs on a background task named "tryCheckCustomer".
     */
    public void scheduleCustomerCheck() {
        AsyncUtils.runAsyncNamed(()->checkCustomer(), "tryCheckCustomer");
    }
}
