/*
 * Declares the operations on one smart pen: scanning, connecting, reconnecting and disconnecting,
 * reading state such as connection status, battery level, charging and MAC address, and sending
 * commands for recording, file and log sync, Wi-Fi setup, gains, power and feature switches.
 * Getters and boolean checks return their answer directly. Most commands return void and take a
 * BleCallback for success with a BleError for failure, so their results reach the caller only
 * through those callbacks. setCallback installs a BleAgentCallback, and getBleOperation returns a
 * BluetoothLeOperation.
 */
package ble;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;

import java.util.List;

import callback.ActiveCallback;
import callback.BleError;
import callback.BleCallback;
import callback.DeviceCallback;
import callback.ProgressListener;

import app.ble.BleAgentCallback;
import app.ble.BluetoothLeOperation;

import sync.FileSyncListener;

/**
 * Bluetooth smart pen represents single physical device.
 */
public interface BleDeviceApi {

	// region Public API
	int getAudioChannel();

	/**
	 * Firmware push; connect below takes a BleDevice plus key and time window instead.
	 */
	void startOtaPush(String filePath, String fileVersion, String fileInfo, int flags, DeviceCallback callback);

	void disconnect();

	void resume();

	boolean isOggAudio();

	boolean isScanning();

	boolean isConnected();

	boolean isNoNsAgc();

	boolean isBluetoothEnabled();

	/** Whether the app holds the runtime permissions that scanning and connecting need. */
	boolean hasPermission();

	boolean isCharging();

	boolean isDestroyed();

	/**
	 * Returns the same BleDevice type that connect takes.
	 */
	BleDevice getDevice();

	BluetoothStatus getConnectionStatus();

	int getDeviceType();

	int getMaxDataLength();

	int getBatteryLevel();

	void destroy();

	/**
	 * Gives its result as a boolean and takes no callback, unlike the commands further down.
	 */
	boolean scan(boolean flag);

	void setCallback(BleAgentCallback callback);

	/**
	 * Keeps whether the app is in the foreground; onActive gets the new value and onResult the
	 * outcome.
	 */
	void setActive(boolean active, BleCallback onActive, ActiveCallback onResult);

	/**
	 * time is a long; success goes to callback and failure to errorCallback, the pattern most
	 * commands below follow.
	 */
	void setTimeout(long time, BleCallback callback, BleError errorCallback);

	/**
	 * Takes no callback of any kind, and names the device twice, once as a BleDevice and again as
	 * separate name and address strings, with the time window given as two longs.
	 */
	void connect(BleDevice device, String name, String address, String key, long startTime, long endTime, boolean autoConnect);

	/** Connects again to the device whose link was lost last, with its bind token. */
	void reconnect(boolean reconnect);

	/**
	 * The third argument is called timeout here, but it has the same BleError type that other
	 * commands call errorCallback.
	 */
	void setAutoRecord(Constants.CommonSwitch deviceMode, BleCallback callback, BleError timeout);

	void setMicGain(int deviceUnit, BleCallback callback, BleError timeout);

	/**
	 * getMacAddress and getSerialNumber return plain strings with no callback, unlike most reads
	 * here, which go through BleCallback.
	 */
	String getMacAddress();

	String getSerialNumber();

	/**
	 * Takes two BleError handlers, errorCallback and callbackTimeout, plus a FileSyncListener, so
	 * callers supply four callbacks in all.
	 */
	void syncFile(long recordType, long startTime, long endTime, BleCallback callback, BleError errorCallback, BleError callbackTimeout, FileSyncListener listener);

	BluetoothLeOperation getBleOperation();

	/**
	 * offset is a long but length is an int, so one call covers at most Integer.MAX_VALUE bytes,
	 * while the offset can go past that.
	 */
	void syncAppFileData(int type, long offset, int length, byte[] data, BleCallback callback, BleError errorCallback);

	void getFileList(long startTime, BleCallback callback, BleError errorCallback);

	/**
	 * Takes a boxed Long, unlike getFileList's long; testWifiResult does the same.
	 */
	void testWifiInfo(Long endTime, BleCallback callback, BleError errorCallback);

	/**
	 * pauseRecord and resumeRecord share one signature: a long timestamp, an int source and the
	 * usual callback pair.
	 */
	void pauseRecord(long timestamp, int source, BleCallback callback, BleError errorCallback);

	void resumeRecord(long timestamp, int source, BleCallback callback, BleError errorCallback);

	/**
	 * size is a long, matching the long offset of syncAppFileData.
	 */
	void syncAppFileInfo(int type, long size, BleCallback callback, BleError errorCallback);

	void getAutoPowerOff(BleCallback callback, BleError errorCallback);

	void setAutoPowerOff(Constants.AutoPowerOffType autoPowerOffType, BleCallback callback, BleError errorCallback);

	void testWifiResult(Long alarmTime, BleCallback callback, BleError errorCallback);

	void getRecordTags(int source, int reason, int status, BleCallback callback, BleError errorCallback);

	void setGoal(int start, int end, BleCallback callback, BleError errorCallback);

	/**
	 * type is a short, so it must fit -32768..32767; an int such as 40000 needs a cast that wraps
	 * it to -25536.
	 */
	void fileDataCheck(int crc, short type, BleCallback callback, BleError errorCallback);

	void getAutoRecord(BleCallback callback, BleError errorCallback);

	void setVpuGain(int gain, BleCallback callback, BleError errorCallback);

	/**
	 * The public modifier is implicit in an interface and changes nothing. startTime here is an
	 * int, while the other time parameters are long, and progress goes to a ProgressListener with
	 * a separate timeout handler.
	 */
	public void startLogSync(int deviceFile, int startTime, BleCallback callback, BleError errorCallback, ProgressListener callback1, BleError callbackTimeout);

	void setWifiConfig(int operation, String ssid, String password, int index, BleCallback callback, BleError errorCallback);

	/**
	 * items is a raw List, so its element type is not checked at compile time.
	 */
	void deleteWifi(List items, BleCallback callback, BleError errorCallback);

	void setName(String name, BleCallback callback, BleError errorCallback);

	void setKey(String text, BleCallback callback, BleError errorCallback);

	void setEnable(boolean enable, BleCallback callback, BleError errorCallback);

	void setLedState(boolean enabled, BleCallback callback, BleError errorCallback);

	void setBoolSetting(boolean enabled, BleCallback callback, BleError errorCallback);

	void setWifiMode(boolean enabled, BleCallback callback, BleError errorCallback);

	void getAutoStopRecord(BleCallback callback, BleError errorCallback);

	void depair(boolean bluetoothEnabled, BleCallback callback, BleError errorCallback);

	void setAutoStopRecord(Constants.CommonSwitch commonSwitch, BleCallback callback, BleError errorCallback);

	void setAutoSync(Constants.CommonSwitch featureSwitch, BleCallback callback, BleError errorCallback);

	void setSaveRawFile(Constants.CommonSwitch recordSwitch, BleCallback callback, BleError errorCallback);

	void readName(BleCallback callback, BleError errorCallback);

	void resetFindMy(BleCallback callback, BleError errorCallback);

	void readWifiMode(BleCallback callback, BleError errorCallback);

	void setMode(int mode, BleCallback callback, BleError errorCallback);

	void getAutoSync(BleCallback callback, BleError errorCallback);

	void setVpuClk(int unit, BleCallback callback, BleError errorCallback);

	void getBatteryMode(BleCallback callback, BleError errorCallback);

	void setFindMy(int mode, BleCallback callback, BleError errorCallback);

	void setBatteryMode(int mode, BleCallback callback, BleError errorCallback);

	void clearAllFiles(BleCallback callback, BleError errorCallback);

	void getSyncInIdleWifiList(BleCallback callback, BleError errorCallback);

	/**
	 * final on interface method parameters binds no implementation; the same holds for the next
	 * four declarations.
	 */
	void getWifiInfo(final int index, final BleCallback callback, final BleError errorCallback);

	void startRecord(final int source, final BleCallback callback, final BleError errorCallback);

	void stopRecord(final int source, final BleCallback callback, final BleError errorCallback);

	void stopSyncFile(final BleCallback callback, final BleError errorCallback);

	void syncTime(final BleCallback callback, final BleError errorCallback);

	void getMicGain(BleCallback callback, BleError errorCallback);

	void getFlashCid(BleCallback callback, BleError errorCallback);

	void getDeviceState(BleCallback callback, BleError errorCallback);

	void getDeviceStatus(BleCallback callback, BleError errorCallback);

	void getFindMy(BleCallback callback, BleError errorCallback);

	void getLedState(BleCallback callback, BleError errorCallback);

	void getRecScene(BleCallback callback, BleError errorCallback);

	void getSaveRawFile(BleCallback callback, BleError errorCallback);

	void getStorage(BleCallback callback, BleError errorCallback);

	void stopLogSync(BleCallback callback, BleError errorCallback);

	void getVpuClk(BleCallback callback, BleError errorCallback);

	void getVpuGain(BleCallback callback, BleError errorCallback);
	// endregion
}
