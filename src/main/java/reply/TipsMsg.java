package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 5 (frame: [length u24][type u8][fields from offset 4]). A notice from the pen.
 */
public class TipsMsg extends WifiMessage {
    public final int code;

    public TipsMsg(byte[] data) throws Exception {
        super(data, 5);
        code = TntBleCommUtils.getInstance().readUint8(data, 4);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "TipsMsg{" + "code=" + code + "}";
    }
}
