/*
 * Parses one packet of the command 61 (0x3D) statistics transfer. A nonzero 32-bit date at offsets
 * 3–6 marks a data packet that carries total and index counters and a payload chunk. A zero date
 * marks a packet whose only content is a reason byte at offset 7.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import app.ble2.PenLog;

public class SyncStatFileRsp extends BaseRsp {
    public int date = 0;
    public int total;
    public int index;
    public int dataLength;
    /**
     * A value of -1 means no reason was read, which is the case for every data packet.
     */
    public int reason = -1;
    /**
     * Holds the payload chunk. The field has the same name as the constructor parameter, so the
     * constructor writes it through this.data.
     */
    public byte[] data;

    public SyncStatFileRsp(byte[] data) throws Exception {
        super(data);

        try {
            // The cast to int makes dates of 2^31 and above negative, but they still count as
            // nonzero. If the read throws NumberFormatException, date stays 0 and the packet is
            // handled as a reason packet.
            date = (int) TntBleCommUtils.getInstance().readUint32(data, 3);
        }catch (NumberFormatException e){
            PenLog.w(TAG, e);
        }

        if(date == 0){
            reason = TntBleCommUtils.getInstance().readUint8(data, 7);
        }
        else{
            total = TntBleCommUtils.getInstance().readUint8(data, 7);
            index = TntBleCommUtils.getInstance().readUint8(data, 8);
            // Counters and length are single bytes, so one chunk carries at most 255 bytes. For
            // example, dataLength 5 needs a packet of at least 15 bytes.
            dataLength = TntBleCommUtils.getInstance().readUint8(data, 9);

            this.data = new byte[dataLength];
            try {
                // If fewer than dataLength bytes follow offset 10, the copy fails, is logged
                // and the exception is passed on to the caller.
                System.arraycopy(data, 10, this.data, 0, dataLength);
            }catch (Exception e){
                PenLog.e(TAG, e);
                throw e;
            }
        }
    }

    public int getDate() {
        return date;
    }

    public int getTotal() {
        return total;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public int getCommandId() {
        return 0x3D;
    }

    @Override
    public String toString() {
        return "SyncStatFileRsp{" +
                "date=" + date +
                ", total=" + total +
                ", index=" + index +
                ", dataLength=" + dataLength +
                ", reason=" + reason +
                '}';
    }
}
