/*
 * Parses the command 113 response in stages, reading each field only when the packet is long
 * enough to hold it, so a short packet leaves the remaining fields at 0 or false. The raw packet
 * is also kept as upper-case hex for toString.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import app.ble2.ByteUtils;

import java.util.Locale;

public class RecFileDelRsp extends BaseRsp {

    public int type;
    public long offset;
    public int size;
    public boolean finished;
    public String oriByteStr;

    public RecFileDelRsp(byte[] data,  int len) throws Exception {
        super(data);
        oriByteStr = ByteUtils.bytesToUpperHex(data);
        // Layout: type at 3, a 32-bit offset at 4–7, a 16-bit size at 8–9 and a finish flag at 10.
        if(data.length < 4){
            return;
        }
        type = TntBleCommUtils.getInstance().readUint8(data, 3);
        if(data.length < 8){
            return;
        }
        offset = TntBleCommUtils.getInstance().readUint32(data, 4);
        if(data.length < 10){
            return;
        }
        size = TntBleCommUtils.getInstance().readUint16(data, 8);
        // Without byte 10, finished stays false even when size is 0.
        if(data.length < 11){
            return;
        }
        // Size is read unsigned, so size <= 0 means size is 0. A packet with flag 0 and size 0
        // still counts as finished, and flag 1 counts as finished whatever the size.
        finished = TntBleCommUtils.getInstance().readUint8(data, 10) == 1 || size <= 0;
    }

    public long getOffset() {
        return offset;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getCommandId() {
        return 113;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "oriByteStr = [%s] " + "SyncRecFileDelRsp{" +
                        "type=" + type +
                        ", offset=" + offset +
                        ", size=" + size +
                        ", isFinished=" + finished +
                        "} ", oriByteStr);
    }
}
