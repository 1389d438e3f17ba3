/*
 * Decodes the pen's firmware-push status in its constructor, reading uid and status from fixed
 * offsets into final fields after BaseRsp's head check.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 51. Firmware push status: uid u32 @3, status u8 @7 (0 ok, 2 wait, other = error code).
 */
public class OtaStatusResponse extends BaseRsp {
    public final long uid;
    public final int status;

    public OtaStatusResponse(byte[] data) throws Exception {
        super(data);
        uid = TntBleCommUtils.getInstance().readUint32(data, 3);
        // Read as unsigned, so an error code runs up to 255 and never comes out negative.
        status = TntBleCommUtils.getInstance().readUint8(data, 7);
    }

    public long getUid() {
        return uid;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 51;
    }

    @Override
    public String toString() {
        return "OtaStatusResponse{" + "uid=" + uid + ", " + "status=" + status + "}";
    }
}
