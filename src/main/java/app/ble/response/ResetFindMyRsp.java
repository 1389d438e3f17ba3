/*
 * Reads the one-byte on/off value at offset 3 of the command 128 response.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 128 (0x80)
 */
public class ResetFindMyRsp extends BaseRsp {
    public final int onOff;

    public ResetFindMyRsp(byte[] data) throws Exception {
        super(data);
        // The value is kept as the raw unsigned byte, 0 to 255, with no mapping to true or false.
        onOff = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    public int getOnOff() {
        return onOff;
    }

    @Override
    public int getCommandId() {
        return 128;
    }

    @Override
    public String toString() {
        return String.format("ResetFindMyRsp{onOff=%d}", onOff);
    }
}
