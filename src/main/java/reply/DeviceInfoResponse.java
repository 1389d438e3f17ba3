package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 16 (frame: [length u24][type u8][fields from offset 4]). Device information, kept as it came.
 */
public class DeviceInfoResponse extends WifiMessage {
    public final byte[] payload;

    public DeviceInfoResponse(byte[] data) throws Exception {
        super(data, 16);
        payload = java.util.Arrays.copyOfRange(data, 4, data.length);
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "DeviceInfoResponse{" + "" + "}";
    }
}
