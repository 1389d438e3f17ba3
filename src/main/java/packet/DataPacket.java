/*
 * toBytes turns the fields into a single message: the header values through TntBleCommUtils,
 * followed by a body that is always exactly length bytes.
 */
package packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import app.ble2.ByteUtils;

/**
 * One block of a firmware image: [3][offset u32][length u16][last u8][mode u8][bytes].
 */
public class DataPacket {
    public final int offset;
    public final int length;
    public final boolean last;
    public final int mode;
    public final byte[] data;

    public DataPacket(int offset, int length, boolean last, int mode, byte[] data) {
        this.offset = offset;
        this.length = length;
        this.last = last;
        this.mode = mode;
        this.data = data;
    }

    public byte[] toBytes() {
        TntBleCommUtils utils = TntBleCommUtils.getInstance();
        byte[] block = new byte[length];
        // data is cut or zero-padded to length. With length 4 and 3 data bytes, the body is those
        // 3 plus one zero; with 6 data bytes, only the first 4 are sent.
        System.arraycopy(data, 0, block, 0, Math.min(length, data.length));
        return ByteUtils.concat(utils.toUint8Bytes(3), utils.toUint32Bytes(offset), utils.toUint16Bytes(length),
                utils.toUint8Bytes(last ? 1 : 0), utils.toUint8Bytes(mode), block);
    }
}
