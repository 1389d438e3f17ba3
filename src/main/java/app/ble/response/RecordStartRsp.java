/*
 * Parses the command 20 response: a 32-bit session id at offset 3, a 32-bit start value at 7 and a
 * status byte at 11, then scene and start time when the packet is long enough.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * Command ID: 20 (0x14)
 */
public class RecordStartRsp extends BaseRsp {
    public final long sessionId;
    public long start = 0;
    public final int status;
    public int scene = 0;
    public long startTime = 0;
    public RecordStartRsp(byte[] data) throws Exception {
        super(data);
        sessionId = TntBleCommUtils.getInstance().readUint32(data, 3);
        start = TntBleCommUtils.getInstance().readUint32(data, 7);
        status = TntBleCommUtils.getInstance().readUint8(data, 11);
        // Scene needs at least 13 bytes and startTime at least 17. Shorter packets keep both at 0.
        if (data.length >= 13) {
            scene = TntBleCommUtils.getInstance().readUint8(data, 12);
            if (data.length >= 17) {
                startTime = TntBleCommUtils.getInstance().readUint32(data, 13);
            }
        }
        // Start values of 8000 or less are reset to 0, so 5000 becomes 0 while 8001 is kept.
        if(start <= 8000L){
            start = 0;
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    public int getScene() {
        return scene;
    }

    public long getStart() {
        return start;
    }

    @Override
    public int getCommandId() {
        return 20;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "RecordStartRsp{sessionId=%d, start=%d, status=%d, scene=%d, startTime=%d}",
                sessionId, start, status, scene, startTime);
    }
}
