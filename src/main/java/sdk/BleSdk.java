package sdk;

import android.content.Context;

import java.io.File;

import app.agent.DeviceAgent;
import app.ble2.PenLog;
import ble.BleDeviceApi;

/**
 * The pen SDK's entry: the first init creates the DeviceAgent (and with it the BLE and Wi-Fi
 * agents) for the app key, and points the SDK's log file into the app's files. Later calls return
 * the same SDK.
 */
public class BleSdk {
    public static BleSdk instance;

    public final DeviceAgent agent;

    public BleSdk(DeviceAgent agent) {
        this.agent = agent;
    }

    public static synchronized BleSdk init(Context context, String appKey) {
        if (instance == null) {
            PenLog.logFilePath = new File(context.getFilesDir(), "penblesdk.log").getPath();
            instance = new BleSdk(DeviceAgent.getInstance(context, appKey));
        }
        return instance;
    }

    public DeviceAgent getAgent() {
        return agent;
    }

    /** The agent of the device in use. */
    public BleDeviceApi getBleAgent() {
        return agent.getActiveDevice();
    }
}
