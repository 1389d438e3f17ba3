package command;

import java.nio.charset.StandardCharsets;

import app.ble2.ByteUtils;

/**
 * A message to the pen over Wi-Fi: [length u24 (the whole frame)][type u8][fields].
 */
public abstract class WifiRequest {

    public static byte[] pack(int type, byte[]... fields) {
        byte[][] parts = new byte[fields.length + 1][];
        parts[0] = new byte[]{0, 0, 0, (byte) type};
        System.arraycopy(fields, 0, parts, 1, fields.length);
        return ByteUtils.concatAndProcess(parts);
    }

    /** A text field of fixed length, UTF-8 and zero-padded. */
    public static byte[] text(String text, int length) {
        byte[] values = new byte[length];
        byte[] textBytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(textBytes, 0, values, 0, Math.min(textBytes.length, length));
        return values;
    }
}
