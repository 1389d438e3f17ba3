package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 142. Status u8 @3.
 */
public class SetModeRsp extends BaseRsp {
    public final int status;

    public SetModeRsp(byte[] data) throws Exception {
        super(data);
        status = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 142;
    }

    @Override
    public String toString() {
        return "SetModeRsp{" + "status=" + status + "}";
    }
}
