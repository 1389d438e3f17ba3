package app.ble.response;

import java.util.Arrays;

/**
 * Command ID: 122 (0x7A). The payload from offset 3, kept as it came.
 */
public class VersionRsp extends BaseRsp {
    public final byte[] payload;

    public VersionRsp(byte[] data) throws Exception {
        super(data);
        payload = Arrays.copyOfRange(data, 3, data.length);
    }

    @Override
    public int getCommandId() {
        return 122;
    }

    @Override
    public String toString() {
        return "VersionRsp{length=" + payload.length + "}";
    }
}
