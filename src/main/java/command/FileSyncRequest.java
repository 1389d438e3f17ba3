/*
 * Builds the Wi-Fi frame that asks the pen for one byte range of a recording. The constructor
 * fixes the session, scene and range, and toBytes hands them to WifiRequest.pack behind message
 * type 12.
 */
package command;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 12. Asks for the bytes of a recording from position up to endPosition.
 */
public class FileSyncRequest extends WifiRequest {
    public final long sessionId;
    public final int scene;
    public final int position;
    public final int endPosition;

    public FileSyncRequest(long sessionId, int scene, int position, int endPosition) {
        this.sessionId = sessionId;
        this.scene = scene;
        this.position = position;
        this.endPosition = endPosition;
    }

    public byte[] toBytes() {
        // Field order is the wire order: the session id as u32, the scene as u8, then the start
        // and end positions as u32 each. That makes 13 bytes of fields after the four header bytes
        // that pack puts first.
        return pack(12, TntBleCommUtils.getInstance().toUint32Bytes(sessionId), TntBleCommUtils.getInstance().toUint8Bytes(scene), TntBleCommUtils.getInstance().toUint32Bytes(position), TntBleCommUtils.getInstance().toUint32Bytes(endPosition));
    }
}
