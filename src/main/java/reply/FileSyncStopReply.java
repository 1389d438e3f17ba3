package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 15 (frame: [length u24][type u8][fields from offset 4]). Reply to a transfer stop.
 */
public class FileSyncStopReply extends WifiMessage {
    public final int status;

    public FileSyncStopReply(byte[] data) throws Exception {
        super(data, 15);
        status = TntBleCommUtils.getInstance().readUint8(data, 4);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "FileSyncStopReply{" + "status=" + status + "}";
    }
}
