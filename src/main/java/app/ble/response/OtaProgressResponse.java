/*
 * Decodes the pen's request for the next part of the firmware image; its constructor reads uid,
 * offset and length, each an unsigned 32-bit value, so the frame must reach offset 15.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 52. The pen asks for the next part of the image: uid u32 @3, offset u32 @7, length u32 @11.
 */
public class OtaProgressResponse extends BaseRsp {
    public final long uid;
    public final long offset;
    public final long length;

    public OtaProgressResponse(byte[] data) throws Exception {
        super(data);
        uid = TntBleCommUtils.getInstance().readUint32(data, 3);
        offset = TntBleCommUtils.getInstance().readUint32(data, 7);
        // Offset and length together name the bytes wanted: offset 4096 with length 512 asks for
        // bytes 4096 to 4607 of the image.
        length = TntBleCommUtils.getInstance().readUint32(data, 11);
    }

    public long getUid() {
        return uid;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    @Override
    public int getCommandId() {
        return 52;
    }

    @Override
    public String toString() {
        return "OtaProgressResponse{" + "uid=" + uid + ", " + "offset=" + offset + ", " + "length=" + length + "}";
    }
}
