package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.nio.charset.StandardCharsets;

/**
 * Command ID: 120 (0x78). One stored network, laid out as SetWifiReq writes it: index u32 @3,
 * SSID length u8 @7, SSID (32 bytes) @8, password length u8 @40, password (32 bytes) @41, then
 * the network's encryption u8 @73 (0 when the frame ends before it).
 */
public class GetWifiInfoRsp extends BaseRsp {
    public final long index;
    public final String ssid;
    public final String password;
    public final int encryption;

    public GetWifiInfoRsp(byte[] data) throws Exception {
        super(data);
        TntBleCommUtils utils = TntBleCommUtils.getInstance();
        index = utils.readUint32(data, 3);
        ssid = new String(data, 8, utils.readUint8(data, 7), StandardCharsets.UTF_8);
        password = new String(data, 41, utils.readUint8(data, 40), StandardCharsets.UTF_8);
        encryption = data.length > 73 ? utils.readUint8(data, 73) : 0;
    }

    @Override
    public int getCommandId() {
        return 120;
    }

    @Override
    public String toString() {
        return "GetWifiInfoRsp{index=" + index + ", ssid='" + ssid + "'}";
    }
}
