package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 4. Reply to the time sync: status u8 @3, then 1 @4 when the pen holds statistics to upload.
 */
public class SyncTimeRsp extends BaseRsp {
    public final int status;
    public final boolean statistics;

    public SyncTimeRsp(byte[] data) throws Exception {
        super(data);
        status = TntBleCommUtils.getInstance().readUint8(data, 3);
        statistics = TntBleCommUtils.getInstance().readUint8(data, 4) == 1;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasStatistics() {
        return statistics;
    }

    @Override
    public int getCommandId() {
        return 4;
    }

    @Override
    public String toString() {
        return "SyncTimeRsp{" + "status=" + status + ", " + "statistics=" + statistics + "}";
    }
}
