/*
 * Decodes the command 23 response into the stopped session id at offsets 3–6 and a reason byte at
 * offset 7, plus file presence and file size when the packet is longer.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 23 (0x17)
 */
public class RecordStopRsp extends BaseRsp {
    public final long sessionId;
    public final int reason;
    public boolean fileExist;
    public long fileSize;

    public RecordStopRsp(byte[] data) throws Exception {
        super(data);
        sessionId = TntBleCommUtils.getInstance().readUint32(data, 3);
        reason = TntBleCommUtils.getInstance().readUint8(data, 7);
        // fileExist needs byte 8 (9 bytes) and is true only for the value 1. fileSize needs
        // offsets 9–12 (13 bytes). Missing bytes leave false and 0, so a 9-byte packet can report
        // that the file exists with size 0.
        if (data.length >= 9) {
            fileExist = TntBleCommUtils.getInstance().readUint8(data, 8) == 1;
            if (data.length >= 13) {
                fileSize = TntBleCommUtils.getInstance().readUint32(data, 9);
            }
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * 8 bit Reason value.
     */
    public int getReason() {
        return reason;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public int getCommandId() {
        return 23;
    }

    @Override
    public String toString() {
        return "RecordStopRsp{" +
                "sessionId=" + sessionId +
                ", reason=" + reason +
                ", fileExist=" + fileExist +
                ", fileSize=" + fileSize +
                '}';
    }
}
