/*
 * Decodes the command 6 storage report: free and total space as 64-bit unsigned values at offsets
 * 3 and 11, and a duration at offset 19 when present.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Command ID: 6 (0x06)
 */
public class StorageRsp extends BaseRsp {
    public final long free;
    public final long total;
    public long duration;

    public StorageRsp(byte[] data) throws Exception {
        super(data);
        // Both reads always run, so the packet must hold at least 19 bytes.
        free = TntBleCommUtils.getInstance().readUint64(data, 3);
        total = TntBleCommUtils.getInstance().readUint64(data, 11);
        // Duration needs 19 + 8 = 27 bytes. A 19-byte packet stops after total and leaves duration
        // at 0.
        if (data.length >= 27) {
            duration = TntBleCommUtils.getInstance().readUint64(data, 19);
        }
    }

    public long getFree() {
        return free;
    }

    public long getTotal() {
        return total;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getCommandId() {
        return 6;
    }

    @Override
    public String toString() {
        return "StorageRsp{" +
                "free=" + free +
                ", total=" + total +
                ", duration=" + duration +
                '}';
    }
}
