/*
 * Reads the LED state from offset 3 of the command 33 response.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 33 (0x21)
 */
public class GetLedStatusCompatRsp extends BaseRsp {
    public final boolean on;

    public GetLedStatusCompatRsp(byte[] data) throws Exception {
        super(data);
        // Only the value 1 means off, so 0 or any other byte reads as on.
        on = TntBleCommUtils.getInstance().readUint8(data, 3) != 1;
    }

    public boolean isOn() {
        return on;
    }

    @Override
    public int getCommandId() {
        return 33;
    }

    @Override
    public String toString() {
        return String.format("GetLedStatusRsp{onOff=%s}", on);
    }
}
