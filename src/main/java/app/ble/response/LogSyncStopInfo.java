package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 145. The log sync stopped: status u8 @3.
 */
public class LogSyncStopInfo extends BaseRsp {
    public final int status;

    public LogSyncStopInfo(byte[] data) throws Exception {
        super(data);
        status = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 145;
    }

    @Override
    public String toString() {
        return "LogSyncStopInfo{" + "status=" + status + "}";
    }
}
