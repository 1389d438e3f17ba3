/*
 * Parses a heartbeat frame's battery fields: a charging byte at offset 4, the level at 5 and the
 * voltage as u16 at 6, each exposed by a getter.
 */
package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 3 (frame: [length u24][type u8][fields from offset 4]). Heartbeat with the battery state.
 */
public class HeartbeatPingMsg extends WifiMessage {
    public final boolean charging;
    public final int batteryLevel;
    public final int batteryVoltage;

    public HeartbeatPingMsg(byte[] data) throws Exception {
        super(data, 3);
        // Charging is true only for the value 1; 0 or any other byte reads as not charging.
        charging = TntBleCommUtils.getInstance().readUint8(data, 4) == 1;
        batteryLevel = TntBleCommUtils.getInstance().readUint8(data, 5);
        batteryVoltage = TntBleCommUtils.getInstance().readUint16(data, 6);
    }

    public boolean isCharging() {
        return charging;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    @Override
    public String toString() {
        return "HeartbeatPingMsg{" + "charging=" + charging + ", " + "batteryLevel=" + batteryLevel + ", " + "batteryVoltage=" + batteryVoltage + "}";
    }
}
