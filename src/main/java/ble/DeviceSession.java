/*
 * Declares a smart pen session: it reads count, size, name and the bound, enabled and active
 * flags, and offers an info update plus setters and a connect that report through SyncCallback or
 * ConnectCallback.
 */
package ble;

import callback.SyncCallback;
import callback.ConnectCallback;

import wifi.DeviceListener;

/**
 * Bluetooth smart pen session.
 */
public interface DeviceSession {

	int getCount();

	boolean isBound();

	boolean isEnabled();

	boolean isActive();

	String getName();

	int getSize();

	void updateInfo(String name, String address, String serial, String note);

	void setFlag(long flag, boolean enabled, SyncCallback callback);

	void setListener(final DeviceListener listener);

	void setCallback(SyncCallback callback);

	/**
	 * Takes two SyncCallbacks, sendcallback and callback.
	 */
	void setRange(long level, int min, int max, int start, SyncCallback sendcallback, SyncCallback callback);

	void setInterval(long time, int start, SyncCallback sendcallback);

	void connect(String name, String address, int timeout, ConnectCallback callback);

	void setIntervalTimeout(long start, int add, SyncCallback sendcallback);
}
