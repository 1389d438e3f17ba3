/*
 * Keeps the command 131 response as an upper-case hex string and derives the identifier from it on
 * demand.
 */
package app.ble.response;

import java.util.Locale;

import app.ble2.ByteUtils;

public class GetFlashCidRsp extends BaseRsp {
    public String cid;

    public GetFlashCidRsp(byte[] data, int len) throws Exception {
        super(data);

        cid = ByteUtils.bytesToUpperHex(data);
    }

    @Override
    public int getCommandId() {
        return 131;
    }

    public String getCid() {
        // The first 6 hex characters are the 3 header bytes. For example, a 7-byte packet gives 14
        // characters and getCid returns the last 8 in lower case, while a 3-byte packet gives an
        // empty string.
        if(cid.length() > 6) {
            return cid.substring(6).toLowerCase();
        }
        else{
            return "";
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "oriByteStr = [%s] " + "GetFlashCidRsp{} ", cid);
    }
}
