/*
 * Parses the command 29 (0x1D) reply to a file tail: a 32-bit session id at offsets 3–6 and a
 * 16-bit crc at offsets 7–8.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * Command ID: 29 (0x1D)
 */
public class SyncFileTailRsp extends BaseRsp {
    public final long sessionId;
    public final int crc;

    public SyncFileTailRsp(byte[] data) throws Exception {
        super(data);
        sessionId = TntBleCommUtils.getInstance().readUint32(data, 3);
        // The crc is only stored. No checksum is computed or compared here.
        crc = TntBleCommUtils.getInstance().readUint16(data, 7);
    }

    @Override
    public int getCommandId() {
        return 0x1D;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "SyncFileTailRsp{sessionId=%d, crc=%d}", sessionId, crc);
    }
}
