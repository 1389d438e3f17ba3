package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 12 (frame: [length u24][type u8][fields from offset 4]). Start of a file transfer: status 0 = sending.
 */
public class FileStatusReply extends WifiMessage {
    public final int status;

    public FileStatusReply(byte[] data) throws Exception {
        super(data, 12);
        status = TntBleCommUtils.getInstance().readUint8(data, 4);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "FileStatusReply{" + "status=" + status + "}";
    }
}
