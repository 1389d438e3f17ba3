package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 103. Status u8 @3.
 */
public class EnableRsp extends BaseRsp {
    public final int status;

    public EnableRsp(byte[] data) throws Exception {
        super(data);
        status = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 103;
    }

    @Override
    public String toString() {
        return "EnableRsp{" + "status=" + status + "}";
    }
}
