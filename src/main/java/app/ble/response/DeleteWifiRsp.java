/*
 * Parses the command 125 response into a one-byte status at offset 3, after printing the raw
 * packet as hex to standard output.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import app.ble2.BleScanUtils;

import java.util.Locale;

public class DeleteWifiRsp extends BaseRsp {
    public final int status;

    public DeleteWifiRsp(byte[] data) throws Exception {
        super(data);
        System.out.println("AlexMorgan DeleteWifiRsp:[" + BleScanUtils.toHex(data) + "]");
        status = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCommandId() {
        return 125;
    }

    @Override
    public String toString() {
        // The text carries only the class name. The status is read through getStatus or the public
        // field.
        return String.format(Locale.getDefault(),
                "DeleteWifiRsp");
    }
}
