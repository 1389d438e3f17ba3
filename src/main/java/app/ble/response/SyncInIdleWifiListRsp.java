package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Command ID: 122 (0x7A), the networks the pen keeps for syncing while idle: count u8 @3, then
 * per network index u32, SSID length u8 and the SSID (32 bytes), as SetWifiReq writes them.
 */
public class SyncInIdleWifiListRsp extends BaseRsp {
    public final byte[] payload;
    public final List<WifiEntry> list = new ArrayList<>();

    public static class WifiEntry {
        public final long index;
        public final String ssid;

        public WifiEntry(long index, String ssid) {
            this.index = index;
            this.ssid = ssid;
        }
    }

    public SyncInIdleWifiListRsp(byte[] data) throws Exception {
        super(data);
        payload = Arrays.copyOfRange(data, 3, data.length);
        TntBleCommUtils utils = TntBleCommUtils.getInstance();
        int count = data.length > 3 ? utils.readUint8(data, 3) : 0;
        for (int i = 0, at = 4; i < count && at + 37 <= data.length; i++, at += 37) {
            list.add(new WifiEntry(utils.readUint32(data, at), new String(data, at + 5, utils.readUint8(data, at + 4), StandardCharsets.UTF_8)));
        }
    }

    @Override
    public int getCommandId() {
        return 122;
    }

    @Override
    public String toString() {
        return "SyncInIdleWifiListRsp{networks=" + list.size() + "}";
    }
}
