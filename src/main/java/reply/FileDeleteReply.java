package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 14 (frame: [length u24][type u8][fields from offset 4]). Reply to a delete: session id and status.
 */
public class FileDeleteReply extends WifiMessage {
    public final long sessionId;
    public final int status;

    public FileDeleteReply(byte[] data) throws Exception {
        super(data, 14);
        sessionId = TntBleCommUtils.getInstance().readUint32(data, 4);
        status = TntBleCommUtils.getInstance().readUint8(data, 8);
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "FileDeleteReply{" + "sessionId=" + sessionId + ", " + "status=" + status + "}";
    }
}
