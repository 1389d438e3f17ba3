/*
 * Decodes the firmware-update result once in its constructor: BaseRsp checks the head, then uid
 * and status are read from fixed offsets.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 50. Result of a firmware update: uid u32 @3, status u8 @7 (0 = done).
 */
public class FotaResult extends BaseRsp {
    public final long uid;
    public final int status;

    public FotaResult(byte[] data) throws Exception {
        super(data);
        uid = TntBleCommUtils.getInstance().readUint32(data, 3);
        // Read as an unsigned byte, so status runs from 0 to 255 and the frame must reach offset
        // 7.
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
        return 50;
    }

    @Override
    public String toString() {
        return "FotaResult{" + "uid=" + uid + ", " + "status=" + status + "}";
    }
}
