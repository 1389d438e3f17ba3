package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 0 (frame: [length u24][type u8][fields from offset 4]). A general error from the pen.
 */
public class UniversalErrMsg extends WifiMessage {
    public final int code;

    public UniversalErrMsg(byte[] data) throws Exception {
        super(data, 0);
        code = TntBleCommUtils.getInstance().readUint8(data, 4);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UniversalErrMsg{" + "code=" + code + "}";
    }
}
