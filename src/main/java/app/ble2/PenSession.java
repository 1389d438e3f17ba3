package app.ble2;

import com.torsatec.penblesdk.entity.BleFile;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.ArrayList;

/**
 * Gathers the packets of a Wi-Fi file list (message type 11): total u16 @4, index of the first
 * entry u16 @6, then entries of session id u32 and size u32 from offset 8. Packets that do not
 * continue the list are dropped. The list asked for holds the recordings after sessionId.
 */
public class PenSession {
    public static volatile PenSession instance;

    public long sessionId;
    public int pduVersion;
    public int total = -1;
    public final ArrayList<BleFile> files = new ArrayList<>();

    public static PenSession getInstance() {
        if (instance == null) {
            synchronized (PenSession.class) {
                if (instance == null) {
                    instance = new PenSession();
                }
            }
        }
        return instance;
    }

    public synchronized void start(long sessionId, int pduVersion) {
        this.sessionId = sessionId;
        this.pduVersion = pduVersion;
        this.total = -1;
        this.files.clear();
    }

    /** Session ids are the recordings' start times, so the list starts after this one. */
    public long getStartTime() {
        return sessionId;
    }

    public synchronized void onFilePacket(byte[] data) throws Exception {
        TntBleCommUtils utils = TntBleCommUtils.getInstance();
        total = utils.readUint16(data, 4);
        if (utils.readUint16(data, 6) != files.size()) {
            return;
        }
        for (int offset = 8; offset + 8 <= data.length; offset += 8) {
            files.add(new BleFile(utils.readUint32(data, offset), utils.readUint32(data, offset + 4), 0, 0));
        }
    }

    public synchronized boolean isFileComplete() {
        return total >= 0 && files.size() >= total;
    }

    public synchronized ArrayList<BleFile> getFileSession() {
        return new ArrayList<>(files);
    }
}
