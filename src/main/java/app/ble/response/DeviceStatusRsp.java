package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 3 (0x03). The device state u32 @3: the low byte is the mode (1 idle, 3 recording,
 * 4 paused, 5 syncing), bit 12 (0x1000) is set while the pen is bound to this app. 4099 (0x1003)
 * is a bound pen that is recording.
 */
public class DeviceStatusRsp extends BaseRsp {
    public final long rawStatus;

    public DeviceStatusRsp(byte[] data) throws Exception {
        super(data);
        rawStatus = TntBleCommUtils.getInstance().readUint32(data, 3);
    }

    public long getRawStatus() {
        return rawStatus;
    }

    public boolean isStatusFlag() {
        return (rawStatus & 0x1000) != 0;
    }

    @Override
    public int getCommandId() {
        return 3;
    }

    @Override
    public String toString() {
        return "DeviceStatusRsp{rawStatus=" + rawStatus + "}";
    }
}
