/*
 * Parses a file-content frame: the session id as u32 at offset 4, a final flag at 8, the position
 * as u32 at 9, and every byte from 13 on as the payload.
 */
package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 13 (frame: [length u24][type u8][fields from offset 4]). Part of a file: session id, final flag, position and the bytes.
 */
public class FileContentReply extends WifiMessage {
    public final long sessionId;
    public final boolean last;
    public final int position;
    public final byte[] payload;

    public FileContentReply(byte[] data) throws Exception {
        super(data, 13);
        sessionId = TntBleCommUtils.getInstance().readUint32(data, 4);
        // Only a byte equal to 1 marks the final piece; any other value reads as not final.
        last = TntBleCommUtils.getInstance().readUint8(data, 8) == 1;
        // The unsigned 32-bit position is cast to int, so values above 2147483647 become negative.
        position = (int) TntBleCommUtils.getInstance().readUint32(data, 9);
        payload = java.util.Arrays.copyOfRange(data, 13, data.length);
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isFinal() {
        return last;
    }

    public int getPosition() {
        return position;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "FileContentReply{" + "sessionId=" + sessionId + ", " + "last=" + last + ", " + "position=" + position + "}";
    }
}
