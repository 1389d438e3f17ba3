/*
 * Reads a single status byte at offset 3 of the command 10 response.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
         * Command ID: 10 (0x0A)
         */
public class StatusRsp extends BaseRsp {
    public final int status;

    public StatusRsp(byte[] packet) throws Exception {
        super(packet);
        status = TntBleCommUtils.getInstance().readUint8(packet, 3);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 10;
    }

    @Override
    public String toString() {
        // TAG is not declared in this class and comes from the base type. It is used as the start
        // of the format string.
        return String.format(TAG + "{status=%d}", status);
    }
}
