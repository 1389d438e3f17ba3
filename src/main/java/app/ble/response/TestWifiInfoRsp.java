/*
 * Parses the command 123 response into a 32-bit unsigned value at offset 3, after printing the raw
 * packet as hex to standard output.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import app.ble2.BleScanUtils;

import java.util.Locale;

public class TestWifiInfoRsp extends BaseRsp {
    public final long value;

    public TestWifiInfoRsp(byte[] data) throws Exception {
        super(data);

        System.out.println("AlexMorgan TestWifiInfoRsp:[" + BleScanUtils.toHex(data) + "]");

        value = TntBleCommUtils.getInstance().readUint32(data, 3);
    }

    public long getValue() {
        return value;
    }

    @Override
    public int getCommandId() {
        return 123;
    }

    @Override
    public String toString() {
        // The text is just the class name, and the value comes from getValue.
        return String.format(Locale.getDefault(),
                "TestWifiInfoRsp");
    }
}
