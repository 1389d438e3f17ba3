/*
 * Builds the Wi-Fi frame that stops one recording's transfer, naming the recording by session and
 * scene behind message type 15.
 */
package command;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 15. Stops the transfer of a recording.
 */
public class FileSyncStopRequest extends WifiRequest {
    public final long sessionId;
    public final int scene;

    public FileSyncStopRequest(long sessionId, int scene) {
        this.sessionId = sessionId;
        this.scene = scene;
    }

    public byte[] toBytes() {
        // Five bytes of fields: the session id as u32, then the scene as u8.
        return pack(15, TntBleCommUtils.getInstance().toUint32Bytes(sessionId), TntBleCommUtils.getInstance().toUint8Bytes(scene));
    }
}
