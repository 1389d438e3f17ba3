/*
 * Reads the single status byte at offset 3 of the command 13 response, with no length check of its
 * own.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * Command ID: 13 (0x0D)
 */
public class CloseWiFiRsp extends BaseRsp {
    public final int status;

    public CloseWiFiRsp(byte[] data) throws Exception {
        super(data);
        // Unlike the guarded reads in some other responses, this read always runs, so the packet
        // needs at least 4 bytes.
        status = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    @Override
    public int getCommandId() {
        return 13;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "CloseWiFiRsp{status=%d} ",status);
    }
}
