package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.nio.charset.StandardCharsets;

/**
 * A message from the pen over Wi-Fi: [length u24 (the whole frame)][type u8][fields from 4].
 */
public abstract class WifiMessage {
    public final int type;

    public WifiMessage(byte[] data, int expectedType) throws Exception {
        type = TntBleCommUtils.getInstance().readUint8(data, 3);
        if (type != expectedType) {
            throw new Exception("message type " + type + ", expected " + expectedType);
        }
    }

    /** A zero-padded UTF-8 text field. */
    public static String text(byte[] data, int offset, int length) {
        int end = offset;
        while (end < offset + length && end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }
}
