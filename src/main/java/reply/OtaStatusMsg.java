package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 22 (frame: [length u24][type u8][fields from offset 4]). Firmware update status (Constants.OtaUpgradeStatus code).
 */
public class OtaStatusMsg extends WifiMessage {
    public final int statusCode;

    public OtaStatusMsg(byte[] data) throws Exception {
        super(data, 22);
        statusCode = TntBleCommUtils.getInstance().readUint8(data, 4);
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "OtaStatusMsg{" + "statusCode=" + statusCode + "}";
    }
}
