/*
 * Packs a start time, a session id and a flag as message type 11.
 */
package command;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 11. Asks for the recordings from startTime on, starting after sessionId.
 */
public class FileListRequest extends WifiRequest {
    public final long startTime;
    public final long sessionId;
    public final boolean flag;

    public FileListRequest(long startTime, long sessionId, boolean flag) {
        this.startTime = startTime;
        this.sessionId = sessionId;
        this.flag = flag;
    }

    public byte[] toBytes() {
        // The flag becomes 1 for true and 0 for false before toUint8Bytes; the two longs go
        // through toUint32Bytes ahead of it.
        return pack(11, TntBleCommUtils.getInstance().toUint32Bytes(startTime), TntBleCommUtils.getInstance().toUint32Bytes(sessionId), TntBleCommUtils.getInstance().toUint8Bytes(flag ? 1 : 0));
    }
}
