/*
 * Parses the command 28 (0x1C) reply to a file header: the 32-bit session id at offsets 3–6 and a
 * status byte at offset 7.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * Command ID: 28 (0x1C)
 */
public class SyncFileHeadRsp extends BaseRsp {
    public final long sessionId;
    public final int status;

    public SyncFileHeadRsp(byte[] data) throws Exception {
        super(data);
        // The session id has no getter and is read through the public field.
        sessionId = TntBleCommUtils.getInstance().readUint32(data, 3);
        status = TntBleCommUtils.getInstance().readUint8(data, 7);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 0x1C;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "SyncFileHeadRsp{sessionId=%d, status=%d}", sessionId, status);
    }
}
