package command;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 1. Accepts the pen: the token it sent in its hello.
 */
public class HandshakeRequest extends WifiRequest {
    public final String token;

    public HandshakeRequest(String token) {
        this.token = token;
    }

    public byte[] toBytes() {
        return pack(1, text(token, 32));
    }
}
