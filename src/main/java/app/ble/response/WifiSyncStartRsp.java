/*
 * Decodes the start of a Wi-Fi sync into one session id, read in the constructor.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 126. The pen starts a Wi-Fi sync: session id u32 @3.
 */
public class WifiSyncStartRsp extends BaseRsp {
    public final int sessionId;

    public WifiSyncStartRsp(byte[] data) throws Exception {
        super(data);
        // The unsigned 32-bit id is cast to int, so ids of 2147483648 and above come out negative;
        // 0xFFFFFFFF reads as -1.
        sessionId = (int) TntBleCommUtils.getInstance().readUint32(data, 3);
    }

    public int getSessionId() {
        return sessionId;
    }

    @Override
    public int getCommandId() {
        return 126;
    }

    @Override
    public String toString() {
        return "WifiSyncStartRsp{" + "sessionId=" + sessionId + "}";
    }
}
