package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Command ID: 143 (0x8F). The log the pen is about to send: log index u32 @3, status u8 @7.
 */
public class LogIndexRsp extends BaseRsp {
    public final Map<String, Integer> data = new HashMap<>();

    public LogIndexRsp(byte[] frame) throws Exception {
        super(frame);
        data.put("logIndex", (int) TntBleCommUtils.getInstance().readUint32(frame, 3));
        data.put("status", TntBleCommUtils.getInstance().readUint8(frame, 7));
    }

    public Map<String, Integer> getData() {
        return data;
    }

    @Override
    public int getCommandId() {
        return 143;
    }

    @Override
    public String toString() {
        return "LogIndexRsp" + data;
    }
}
