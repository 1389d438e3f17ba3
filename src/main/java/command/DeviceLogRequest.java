/*
 * Holds four ints fixed at construction and packs them as message type 20.
 */
package command;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 20. Announces a firmware image: size, version and its uid (twice).
 */
public class DeviceLogRequest extends WifiRequest {
    public final int size;
    public final int version;
    public final int uid;
    public final int fileUid;

    public DeviceLogRequest(int size, int version, int uid, int fileUid) {
        this.size = size;
        this.version = version;
        this.uid = uid;
        this.fileUid = fileUid;
    }

    public byte[] toBytes() {
        // Each field goes through toUint32Bytes and reaches pack after the type as size, version,
        // uid, fileUid; swapping arguments changes the message.
        return pack(20, TntBleCommUtils.getInstance().toUint32Bytes(size), TntBleCommUtils.getInstance().toUint32Bytes(version), TntBleCommUtils.getInstance().toUint32Bytes(uid), TntBleCommUtils.getInstance().toUint32Bytes(fileUid));
    }
}
