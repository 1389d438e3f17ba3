package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 109. Status u8 @3.
 */
public class BoolSettingRsp extends BaseRsp {
    public final int status;

    public BoolSettingRsp(byte[] data) throws Exception {
        super(data);
        status = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 109;
    }

    @Override
    public String toString() {
        return "BoolSettingRsp{" + "status=" + status + "}";
    }
}
