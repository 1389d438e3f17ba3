/*
 * Reads the command 31 response, whose layout depends on the length passed in by the caller.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

public class SyncRecFileDelRsp extends BaseRsp {

    public long sessionId;

    public final int status;


    public SyncRecFileDelRsp(byte[] data,  int len) throws Exception {
        super(data);

        int start = 3;
        // The check uses len, not data.length. With len 7 or more the session id fills offsets 3–6
        // and status moves to offset 7; otherwise status is at offset 3 and sessionId stays 0. For
        // example, len 8 reads status from byte 7 and len 4 from byte 3.
        if(len >= 7) {
            sessionId = TntBleCommUtils.getInstance().readUint32(data, 3);
            start = 7;
        }

        status = TntBleCommUtils.getInstance().readUint8(data, start);
    }

    @Override
    public int getCommandId() {
        return 31;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "SyncRecFileDelRsp{sessionId=%d, status=%d} ", sessionId, status);
    }
}
