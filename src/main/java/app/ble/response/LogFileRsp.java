/*
 * Wraps one log data frame. The constructor reads offset and size, then copies every byte from
 * offset 9 to the end as payload, so the payload's length follows the frame and not the size
 * field. logIndex is not in the frame; the caller passes it in.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Arrays;

/**
 * A log data frame, type 5: [5][offset u32 @1][size u32 @5][bytes @9..]. A size of 0xFFFFFFFF
 * carries no data.
 */
public class LogFileRsp extends BaseRsp {
    public final int logIndex;
    public final long offset;
    public final long size;
    public final byte[] payload;

    public LogFileRsp(byte[] data, int logIndex) throws Exception {
        super(data);
        this.logIndex = logIndex;
        offset = TntBleCommUtils.getInstance().readUint32(data, 1);
        size = TntBleCommUtils.getInstance().readUint32(data, 5);
        payload = Arrays.copyOfRange(data, 9, data.length);
    }

    public long getSize() {
        return size;
    }

    @Override
    public int getCommandId() {
        return 143;
    }

    @Override
    public String toString() {
        return "LogFileRsp{logIndex=" + logIndex + ", offset=" + offset + ", size=" + size + "}";
    }
}
