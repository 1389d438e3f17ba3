package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 4 (frame: [length u24][type u8][fields from offset 4]). The pen closes Wi-Fi and goes back to Bluetooth.
 */
public class WifiCloseMsg extends WifiMessage {
    public final int reason;

    public WifiCloseMsg(byte[] data) throws Exception {
        super(data, 4);
        reason = TntBleCommUtils.getInstance().readUint8(data, 4);
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "WifiCloseMsg{" + "reason=" + reason + "}";
    }
}
