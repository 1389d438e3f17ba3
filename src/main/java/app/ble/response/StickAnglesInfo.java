package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 36 (0x24), sent by the pen: three angles, u16 each, from offset 3.
 */
public class StickAnglesInfo extends BaseRsp {
    public final int[] angles = new int[3];

    public StickAnglesInfo(byte[] data) throws Exception {
        super(data);
        for (int i = 0; i < angles.length; i++) {
            angles[i] = TntBleCommUtils.getInstance().readUint16(data, 3 + i * 2);
        }
    }

    @Override
    public int getCommandId() {
        return 36;
    }

    @Override
    public String toString() {
        return "StickAnglesInfo{x=" + angles[0] + ", y=" + angles[1] + ", z=" + angles[2] + "}";
    }
}
