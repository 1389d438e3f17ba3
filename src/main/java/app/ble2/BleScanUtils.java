package app.ble2;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.nio.charset.StandardCharsets;

public abstract class BleScanUtils {

    /**
     * The pen advertises its identity as manufacturer data (the company id is its manufacturer
     * code): project code u16 @0, version prefix (one character) @2, build number u16 @3, port
     * version u8 @5, bind info u8 @6 and the serial number in ASCII from @7. Anything else gives
     * a device with an empty serial number, which the agent does not report.
     */
    public static BleDevice parseScanResult(ScanResult result) {
        String mac = result.getDevice() != null ? result.getDevice().getAddress() : "";
        ScanRecord record = result.getScanRecord();
        SparseArray<byte[]> data = record != null ? record.getManufacturerSpecificData() : null;
        if (data == null || data.size() == 0 || data.valueAt(0) == null || data.valueAt(0).length < 8) {
            return new BleDevice(null, mac, result.getRssi(), 0, 0, "", 0, "", 0, 0);
        }
        byte[] bytes = data.valueAt(0);
        TntBleCommUtils utils = TntBleCommUtils.getInstance();
        return new BleDevice(record.getDeviceName(), mac, result.getRssi(), data.keyAt(0),
                utils.readUint16(bytes, 0), new String(bytes, 2, 1, StandardCharsets.US_ASCII),
                utils.readUint16(bytes, 3), new String(bytes, 7, bytes.length - 7, StandardCharsets.US_ASCII),
                utils.readUint8(bytes, 6), utils.readUint8(bytes, 5));
    }

    public static String toHex(byte[] data) {
        return ByteUtils.bytesToUpperHex(data);
    }

    /**
     * The message type of a Wi-Fi frame: the byte after its 3-byte length (see
     * ByteUtils.concatAndProcess).
     */
    public static int readSequence(byte[] data) {
        return TntBleCommUtils.getInstance().readUint8(data, 3);
    }
}
