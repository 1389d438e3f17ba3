/*
 * Parses the command 117 response: it keeps the whole packet as an upper-case hex string for
 * logging and reads the result byte at offset 3 when present.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import app.ble2.ByteUtils;

import java.util.Locale;

public class FileDataCheckRsp extends BaseRsp {

    public int result;
    public String oriByteStr;

    public FileDataCheckRsp(byte[] data,  int len) throws Exception {
        super(data);
        oriByteStr = ByteUtils.bytesToUpperHex(data);
        // A packet of 3 bytes or fewer returns early with result 0, but oriByteStr is already set,
        // so toString still shows the raw bytes.
        if(data.length < 4){
            return;
        }
        result = TntBleCommUtils.getInstance().readUint8(data, 3);
    }

    public int getResult() {
        return result;
    }

    @Override
    public int getCommandId() {
        return 117;
    }

    @Override
    public String toString() {
        // The hex string fills the %s placeholder, while result is joined straight into the format
        // text.
        return String.format(Locale.getDefault(),
                "oriByteStr = [%s] " + "FileDataCheckRsp{" +
                        "result=" + result +
                        "} ", oriByteStr);
    }
}
