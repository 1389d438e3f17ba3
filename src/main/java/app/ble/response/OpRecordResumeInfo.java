/*
 * Decodes the pen's resume notice in its constructor, reading session id and status from fixed
 * offsets into final fields after BaseRsp's head check.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 22. The recording was resumed: session id u32 @3, status u8 @7.
 */
public class OpRecordResumeInfo extends BaseRsp {
    public final long sessionId;
    public final int status;

    public OpRecordResumeInfo(byte[] data) throws Exception {
        super(data);
        // Kept in a long because the value is unsigned 32-bit; an int would turn large ids
        // negative.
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
        return 22;
    }

    @Override
    public String toString() {
        return "OpRecordResumeInfo{" + "sessionId=" + sessionId + ", " + "status=" + status + "}";
    }
}
