/*
 * Decodes the command 8 response into a settings type code and its value: a 16-bit unsigned type
 * at offsets 3–4, then a 32-bit unsigned value at offsets 5–8.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 8 (0x08)
 */
public class CommonSettingsRsp extends BaseRsp {
    public final int type;
    public final long value;

    public CommonSettingsRsp(byte[] data) throws Exception {
        super(data);
        type = TntBleCommUtils.getInstance().readUint16(data, 3);
        // The value is held in a long, so the full unsigned 32-bit range fits without turning
        // negative. The packet must be at least 9 bytes.
        value = TntBleCommUtils.getInstance().readUint32(data, 5);
    }

    public int getType() {
        return type;
    }

    public long getValue() {
        return value;
    }

    @Override
    public int getCommandId() {
        return 8;
    }

    @Override
    public String toString() {
        return "CommonSettingsRsp{" +
                "type=" + type +
                ", value=" + value +
                '}';
    }
}
