/*
 * Callbacks an implementer receives: battery charge state, level and voltage; client connect,
 * disconnect and tips; OTA upgrade progress and status; the pen's switch to Bluetooth mode with
 * its reason; Wi-Fi connect failure, connect, disconnect, scan end, and status changes with both
 * the old and the new WifiStatus.
 */
package wifi;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.WifiStatus;

import reply.TipsMsg;
import reply.WifiCloseMsg;

/**
 * Events of the Wi-Fi link to the pen.
 */
public interface DeviceListener {
    void batteryLevelUpdate(boolean isCharging, int batteryLevel, int batteryVoltage);

    void clientConnected();

    void clientDisconnect();

    void clientTips(TipsMsg tips);

    void onOTAProgress(double progress);

    void onOTAStatus(Constants.OtaUpgradeStatus status);

    void deviceSwitchBtMode(WifiCloseMsg reason);

    void wifiConnectFail(Constants.ConnectWifiFailed reason);

    void wifiConnected();

    void wifiDisconnected();

    void wifiScanFinish();

    void wifiStatusChange(WifiStatus oldStatus, WifiStatus status);
}
