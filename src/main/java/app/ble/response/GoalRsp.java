package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 146. Status u8 @3.
 */
public class GoalRsp extends BaseRsp {
    public final int status;

    public GoalRsp(byte[] data) throws Exception {
        super(data);
        status = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 146;
    }

    @Override
    public String toString() {
        return "GoalRsp{" + "status=" + status + "}";
    }
}
