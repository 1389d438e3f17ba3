/*
 * Decodes the pen's pause notice once, in the constructor: session id and status come from fixed
 * offsets, so the frame must reach offset 7.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 21. The recording was paused: session id u32 @3, status u8 @7.
 */
public class OpRecordPauseInfo extends BaseRsp {
    public final long sessionId;
    public final int status;

    public OpRecordPauseInfo(byte[] data) throws Exception {
        super(data);
        // An unsigned 32-bit value, held in a long so that ids above 2147483647 stay positive.
        sessionId = TntBleCommUtils.getInstance().readUint32(data, 3);
        status = TntBleCommUtils.getInstance().readUint8(data, 7);
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 21;
    }

    @Override
    public String toString() {
        return "OpRecordPauseInfo{" + "sessionId=" + sessionId + ", " + "status=" + status + "}";
    }
}
