package reply;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 21 (frame: [length u24][type u8][fields from offset 4]). The pen asks for a firmware image. Its
 * fields go to OtaPushHelper.sendFileWifi in this order, which names them: start position (uid), end position
 * (fileVersion), packet size (fileLength), packet mode (packetSize) and packets a second (flags).
 */
public class OtaPackageRequestMsg extends WifiMessage {
    public final int uid;
    public final int fileVersion;
    public final int fileLength;
    public final int packetSize;
    public final int flags;

    public OtaPackageRequestMsg(byte[] data) throws Exception {
        super(data, 21);
        uid = (int) TntBleCommUtils.getInstance().readUint32(data, 4);
        fileVersion = (int) TntBleCommUtils.getInstance().readUint32(data, 8);
        fileLength = (int) TntBleCommUtils.getInstance().readUint32(data, 12);
        packetSize = TntBleCommUtils.getInstance().readUint16(data, 16);
        flags = TntBleCommUtils.getInstance().readUint8(data, 18);
    }

    public int getUid() {
        return uid;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getFileLength() {
        return fileLength;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return "OtaPackageRequestMsg{" + "uid=" + uid + ", " + "fileVersion=" + fileVersion + ", " + "fileLength=" + fileLength + ", " + "packetSize=" + packetSize + ", " + "flags=" + flags + "}";
    }
}
