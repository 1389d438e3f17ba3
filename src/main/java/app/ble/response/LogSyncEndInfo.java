package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 144. The log sync ended: status u8 @3.
 */
public class LogSyncEndInfo extends BaseRsp {
    public final int status;

    public LogSyncEndInfo(byte[] data) throws Exception {
        super(data);
        status = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 144;
    }

    @Override
    public String toString() {
        return "LogSyncEndInfo{" + "status=" + status + "}";
    }
}
