/*
 * Parses the one-byte status that answers command 104, reading offset 3 only when the packet holds
 * at least 4 bytes.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class ClearRecordFileRsp extends BaseRsp {

    public int status = 0;
    public ClearRecordFileRsp(byte[] data) throws Exception {
        super(data);
        // Shorter packets skip the read and leave status at its default of 0.
        if(data.length >= 4){
            status = TntBleCommUtils.getInstance().readUint8(data, 3);
        }
    }

    @Override
    public int getCommandId() {
        return 104;
    }

    @Override
    public String toString() {
        return "ClearRecordFileRsp{" +
                "status=" + status +
                '}';
    }
}
