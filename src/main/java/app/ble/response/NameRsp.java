package app.ble.response;

import java.nio.charset.StandardCharsets;

/**
 * Command ID: 108 (0x6C). The device name, UTF-8 from offset 3 up to the first zero byte or the
 * end of the frame.
 */
public class NameRsp extends BaseRsp {
    public final String name;

    public NameRsp(byte[] data) throws Exception {
        super(data);
        int end = 3;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        name = new String(data, 3, end - 3, StandardCharsets.UTF_8);
    }

    public String getName() {
        return name;
    }

    @Override
    public int getCommandId() {
        return 108;
    }

    @Override
    public String toString() {
        return "NameRsp{name='" + name + "'}";
    }
}
