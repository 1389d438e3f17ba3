/*
 * Byte-array helpers for the BLE code: joining arrays, reading them as 16-bit values, hex
 * rendering in upper or lower case, MD5 digests and a trailing-digit test. md5Hex chains md5 into
 * bytesToHex, so a missing MD5 provider gives an empty string instead of an exception.
 */
package app.ble2;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ByteUtils {
    public final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    public static byte[] concat(byte[]... arrays) {
        int totalLength = 0;
        // Arrays are copied in argument order, so concat(a, b) puts every byte of a before every
        // byte of b.
        for (byte[] a : arrays)
            totalLength += a.length;
        byte[] result = new byte[totalLength];
        int current = 0;
        for (byte[] a : arrays) {
            System.arraycopy(a, 0, result, current, a.length);
            current += a.length;
        }
        return result;
    }

    public static byte[] concatAndProcess(byte[]... arrays) {
        int totalLength = 0;
        for (byte[] a : arrays)
            totalLength += a.length;
        byte[] result = new byte[totalLength];
        int current = 0;
        for (byte[] a : arrays) {
            System.arraycopy(a, 0, result, current, a.length);
            current += a.length;
        }
        // After the join, the first three bytes of the result are overwritten with the total
        // length as a 24-bit value. Any data the first array held in those bytes is lost.
        TntBleCommUtils.getInstance().writeUint24(result, 0, current);
        return result;
    }

    public static short[] toShortArray(byte[] byteArray) {
        short[] output = new short[byteArray.length / 2];
        // Byte order is the platform's native order, and an odd trailing byte is dropped: a 5-byte
        // input gives 2 shorts.
        ByteBuffer.wrap(byteArray).order(ByteOrder.nativeOrder()).asShortBuffer().get(output);
        return output;
    }

    public static String bytesToUpperHex(byte[] bytes) {
        if (bytes == null)
            return "";
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into 0 to 255. For example, (byte) 0xAB
            // gives v = 171, so 171 >>> 4 = 10 selects 'A' and 171 & 0x0F = 11 selects 'B'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        if (bytes == null) {
            return result.toString();
        }
        for (byte aByte : bytes) {
            String str = Integer.toHexString(aByte & 0xFF);
            // Integer.toHexString drops leading zeros, so a lone digit is padded: 0x0F becomes "f"
            // and is written as "0f", which keeps two lowercase characters per byte.
            if (str.length() <= 1) {
                result.append('0');
            }
            result.append(str);
        }
        return result.toString();
    }

    public static byte[] md5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            return digest.digest(bytes);
        } catch (NoSuchAlgorithmException ignored) {
        }
        // Reached only when no MD5 provider exists. md5Hex then passes null to bytesToHex, which
        // returns "".
        return null;
    }

    public static String md5Utf8Hex(String source) {
        String result = null;
        try {
            result = md5WithCharsetHex(source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String md5WithCharsetHex(String source, String charset) throws UnsupportedEncodingException {
        return md5Hex(source.getBytes(charset));
    }

    public static String md5Hex(byte[] data) {
        return ByteUtils.bytesToHex(md5(data));
    }

    /**
     * With find() and the $ anchor, this matches only when the string ends in four or more digits:
     * "pen1234" matches, "pen123" does not.
     */
    public static Pattern digitPattern = Pattern.compile("\\d{4,}$");

    public static boolean endsWithDigits(String str) {
        Matcher m = digitPattern.matcher(str);
        return m.find();
    }
}
