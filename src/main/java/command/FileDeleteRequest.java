/*
 * Packs a session id and a scene as message type 14.
 */
package command;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 14. Deletes a recording.
 */
public class FileDeleteRequest extends WifiRequest {
    public final long sessionId;
    public final int scene;

    public FileDeleteRequest(long sessionId, int scene) {
        this.sessionId = sessionId;
        this.scene = scene;
    }

    public byte[] toBytes() {
        // sessionId goes through toUint32Bytes and scene through toUint8Bytes, and pack gets them
        // in that order.
        return pack(14, TntBleCommUtils.getInstance().toUint32Bytes(sessionId), TntBleCommUtils.getInstance().toUint8Bytes(scene));
    }
}
