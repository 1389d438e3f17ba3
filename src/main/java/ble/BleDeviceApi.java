package ble;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;

import java.util.List;

import callback.BleError;
import callback.BleCallback;
import callback.DeviceCallback;
import callback.ProgressListener;

import app.ble.BleAgentCallback;
import app.ble.BluetoothLeOperation;

import filesync.FileSyncListener;

/**
 * Bluetooth smart pen represents single physical device.
 */
public interface BleDeviceApi {

	// region Public API
	int getRssi();

	/**
	 * Address-based connect; connectDevice below takes a BleDevice plus key and time window
	 * instead.
	 */
	void connect(String address, String activationCode, String realizationTime, int connectTimeout, DeviceCallback callback);

	void disconnect();

	void cancel();

	boolean isReady();

	boolean isScanning();

	boolean isConnected();

	boolean isPaired();

	boolean isSupported();

	boolean isCharging();

	boolean isBusy();

	BleDevice getDevice();

	BluetoothStatus getBluetoothStatus();

	int getState();

	int getProgress();

	int getBatteryLevel();

	void destroy();

	/**
	 * Returns a boolean directly, unlike the callback-based setters further down.
	 */
	boolean setAutoConnect(boolean flag);

	void setProfileListener(BleAgentCallback callback);

	void setDeviceTime(long time, BleCallback callback, BleError errorCallback);

	/**
	 * Second connect path: takes a BleDevice with key, a startTime..endTime window and the
	 * auto-connect flag.
	 */
	void connectDevice(BleDevice device, String name, String address, String key, long startTime, long endTime, boolean autoConnect);

	/**
	 * The BleError argument here is named timeout, though it has the same type as errorCallback
	 * elsewhere.
	 */
	void setDeviceMode(Constants.CommonSwitch deviceMode, BleCallback callback, BleError timeout);

	void setDeviceUnit(int deviceUnit, BleCallback callback, BleError timeout);

	String getDeviceName();

	String getFirmwareName();

	/**
	 * Takes two BleError handlers, one for errors and one for callback timeouts, plus a
	 * FileSyncListener for the transfer.
	 */
	void saveRecords(long recordType, long startTime, long endTime, BleCallback callback, BleError errorCallback, BleError callbackTimeout, FileSyncListener listener);

	/**
	 * Returns an operation object rather than answering through a callback.
	 */
	BluetoothLeOperation getSportData();

	/**
	 * offset is a long but length an int, so one call covers at most Integer.MAX_VALUE bytes.
	 */
	void sendImage(int type, long offset, int length, byte[] data, BleCallback callback, BleError errorCallback);

	void setStartTime(long startTime, BleCallback callback, BleError errorCallback);

	/**
	 * Takes a boxed Long, unlike setStartTime's long; setAlarm does the same.
	 */
	void setEndTime(Long endTime, BleCallback callback, BleError errorCallback);

	void setInterval(long intervalMinutes, int count, BleCallback callback, BleError errorCallback);

	void setSchedule(long time, int value, BleCallback callback, BleError errorCallback);

	void setTimer(int id, long time, BleCallback callback, BleError errorCallback);

	void getAutoPowerOffType(BleCallback callback, BleError errorCallback);

	void setAutoPowerOffType(Constants.AutoPowerOffType autoPowerOffType, BleCallback callback, BleError errorCallback);

	void setAlarm(Long alarmTime, BleCallback callback, BleError errorCallback);

	void setSmartSwitch(int source, int reason, int status, BleCallback callback, BleError errorCallback);

	void setRange(int start, int end, BleCallback callback, BleError errorCallback);

	/**
	 * value is a short, so it must fit -32768..32767; an int such as 40000 needs a cast that wraps
	 * it to -25536.
	 */
	void setParameter(int key, short value, BleCallback callback, BleError errorCallback);

	void getBrightness(BleCallback callback, BleError errorCallback);

	void setBrightness(int brightness, BleCallback callback, BleError errorCallback);

	/**
	 * startTime is an int here, unlike the long times of other calls; callback1 is the
	 * ProgressListener and callbackTimeout a second BleError.
	 */
	public void sendFile(int deviceFile, int startTime, BleCallback callback, BleError errorCallback, ProgressListener callback1, BleError callbackTimeout);

	void configure(int type, String name, String value, int extra, BleCallback callback, BleError errorCallback);

	/**
	 * items is a raw List, so element types are not checked at compile time.
	 */
	void setItems(List items, BleCallback callback, BleError errorCallback);

	void setDeviceName(String name, BleCallback callback, BleError errorCallback);

	void sendText(String text, BleCallback callback, BleError errorCallback);

	void setEnabled(boolean counter, BleCallback callback, BleError errorCallback);

	void setLightEnabled(boolean enabled, BleCallback callback, BleError errorCallback);

	void setNoDisturbEnabled(boolean enabled, BleCallback callback, BleError errorCallback);

	void setVibrateEnabled(boolean enabled, BleCallback callback, BleError errorCallback);

	void getTheme(BleCallback callback, BleError errorCallback);

	void setConnectEnabled(boolean bluetoothEnabled, BleCallback callback, BleError errorCallback);

	void setCommonSwitch(Constants.CommonSwitch commonSwitch, BleCallback callback, BleError errorCallback);

	void setFeatureSwitch(Constants.CommonSwitch featureSwitch, BleCallback callback, BleError errorCallback);

	void setRecordSwitch(Constants.CommonSwitch recordSwitch, BleCallback callback, BleError errorCallback);

	void readEnabled(BleCallback callback, BleError errorCallback);

	void readTemperature(BleCallback callback, BleError errorCallback);

	void readSpo2(BleCallback callback, BleError errorCallback);

	void setMode(int mode, BleCallback callback, BleError errorCallback);

	void getMode(BleCallback callback, BleError errorCallback);

	void setUnit(int unit, BleCallback callback, BleError errorCallback);

	void getUnit(BleCallback callback, BleError errorCallback);

	void writeInput(int input, BleCallback callback, BleError errorCallback);

	void setLanguage(int language, BleCallback callback, BleError errorCallback);

	void getLanguage(BleCallback callback, BleError errorCallback);

	void getSoftVersion(BleCallback callback, BleError errorCallback);

	void setTimeOut(final int time, final BleCallback callback, final BleError errorCallback);

	void setPower(final int power, final BleCallback callback, final BleError errorCallback);

	void setLevel(final int level, final BleCallback callback, final BleError errorCallback);

	void reset(final BleCallback callback, final BleError errorCallback);

	void daySetModel(final BleCallback callback, final BleError errorCallback);

	void getDeviceUnit(BleCallback callback, BleError errorCallback);

	void getTimeOut(BleCallback callback, BleError errorCallback);

	void getPower(BleCallback callback, BleError errorCallback);

	void getDeviceMode(BleCallback callback, BleError errorCallback);

	void getCommonSwitch(BleCallback callback, BleError errorCallback);

	void getFeatureSwitch(BleCallback callback, BleError errorCallback);

	void getRecordSwitch(BleCallback callback, BleError errorCallback);

	void getDeviceTime(BleCallback callback, BleError errorCallback);

	void getStartTime(BleCallback callback, BleError errorCallback);

	void getEndTime(BleCallback callback, BleError errorCallback);

	void getAlarm(BleCallback callback, BleError errorCallback);

	void getLevel(BleCallback callback, BleError errorCallback);
	// endregion
}
