package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 124. Status u8 @3.
 */
public class TestWifiResultRsp extends BaseRsp {
    public final int status;

    public TestWifiResultRsp(byte[] data) throws Exception {
        super(data);
        status = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 124;
    }

    @Override
    public String toString() {
        return "TestWifiResultRsp{" + "status=" + status + "}";
    }
}
