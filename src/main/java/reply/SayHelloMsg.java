package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 2 (frame: [length u24][type u8][fields from offset 4]). The pen introduces itself once connected: protocol and PDU versions, and its token (MD5 of its serial number, hex).
 */
public class SayHelloMsg extends WifiMessage {
    public final int protVersion;
    public final int pduVersion;
    public final String token;

    public SayHelloMsg(byte[] data) throws Exception {
        super(data, 2);
        protVersion = TntBleCommUtils.getInstance().readUint8(data, 4);
        pduVersion = TntBleCommUtils.getInstance().readUint8(data, 5);
        token = text(data, 6, 32);
    }

    public int getProtVersion() {
        return protVersion;
    }

    public int getPduVersion() {
        return pduVersion;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "SayHelloMsg{" + "protVersion=" + protVersion + ", " + "pduVersion=" + pduVersion + ", " + "token=" + token + "}";
    }
}
