/*
 * Holds the status byte of the command 5 response, which stays 0 when the packet has no byte at
 * offset 3.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class DepairRsp extends BaseRsp {

    public int status = 0;
    public DepairRsp(byte[] data) throws Exception {
        super(data);

        // A length above 3 means at least 4 bytes, the minimum needed to reach offset 3.
        if(data.length > 3) {
            status = TntBleCommUtils.getInstance().readUint8(data, 3);
        }
    }


    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 5;
    }

    @Override
    public String toString() {
        return "DepairRsp{" +
                "status=" + status +
                '}';
    }
}
