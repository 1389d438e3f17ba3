package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 1 (frame: [length u24][type u8][fields from offset 4]). Reply to the handshake: 0 = accepted.
 */
public class HandshakeResponse extends WifiMessage {
    public final int status;

    public HandshakeResponse(byte[] data) throws Exception {
        super(data, 1);
        status = TntBleCommUtils.getInstance().readUint8(data, 4);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "HandshakeResponse{" + "status=" + status + "}";
    }
}
