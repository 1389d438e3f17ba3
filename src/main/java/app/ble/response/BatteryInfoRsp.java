/*
 * Reads the pen's battery reply into two final fields once, in the constructor, after BaseRsp has
 * rejected frames shorter than three bytes.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 9. Battery level (percent) u8 @3 and charging u8 @4 (1 = charging).
 */
public class BatteryInfoRsp extends BaseRsp {
    public final int batteryLevel;
    public final boolean charging;

    public BatteryInfoRsp(byte[] data) throws Exception {
        super(data);
        batteryLevel = TntBleCommUtils.getInstance().readUint8(data, 3);
        // Only a byte of exactly 1 counts as charging; 0, 2 or any other value reads as false.
        charging = TntBleCommUtils.getInstance().readUint8(data, 4) == 1;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public boolean isCharging() {
        return charging;
    }

    @Override
    public int getCommandId() {
        return 9;
    }

    @Override
    public String toString() {
        return "BatteryInfoRsp{" + "batteryLevel=" + batteryLevel + ", " + "charging=" + charging + "}";
    }
}
