package standin;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the native library tnt_ble_utils behind TntBleCommUtils (it can't load on this
 * JVM; its package is instrumented by Robolectric, so loadLibrary does nothing). It does the same
 * work in Java: little-endian unsigned reads and writes of 8 to 64 bits, and CRC-16 (MSB first,
 * initial value 0xFFFF for a buffer; for a file the second argument is the initial value and the
 * polynomial is 0x1021). A read past the end of the data throws, so a short frame fails to parse.
 */
@Implements(TntBleCommUtils.class)
public class ShadowTntBleCommUtils {

    @Implementation
    protected long readInt(int bits, byte[] data, int offset) {
        long value = 0;
        for (int i = bits / 8 - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    @Implementation
    protected int packInt(int bits, byte[] dst, int offset, long value) {
        for (int i = 0; i < bits / 8; i++) {
            dst[offset + i] = (byte) (value >> (8 * i));
        }
        return offset + bits / 8;
    }

    @Implementation
    protected short tntGetCrc(byte[] data, int length, int polynomial) {
        return (short) crc16(0xFFFF, data, length, polynomial);
    }

    @Implementation
    protected int tntGetFileCrc(String cfgPath, int offset) {
        int crc = offset & 0xFFFF;
        byte[] buffer = new byte[4096];
        try (InputStream in = new FileInputStream(cfgPath)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                crc = crc16(crc, buffer, read, 0x1021);
            }
        } catch (IOException e) {
            return -1;
        }
        return crc;
    }

    public static int crc16(int crc, byte[] data, int length, int polynomial) {
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ polynomial) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }
}
