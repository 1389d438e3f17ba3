/*
 * Extracts the serial string and an optional version label from the command 2 response.
 */
package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * Command ID: 2 (0x02)
 */
public class GetSsnRsp extends BaseRsp {
    public final String ssn;
    public String versionName;

    public GetSsnRsp(byte[] data) throws Exception {
        super(data);
        int i = 3;
        // Scans offsets 3–58 for a zero byte that ends the serial. The loop indexes data directly,
        // so the packet must extend to the terminator or to offset 58.
        for (; i < 59; i++) {
            if (data[i] == 0) {
                break;
            }
        }
        // No terminator found: treat as empty
        if (i >= 59) {
            i = 3;
        }

        // A zero at offset 3, or no terminator at all, yields the fixed 28-character placeholder
        // of zeros.
        if (i == 3) {
            ssn = "0000000000000000000000000000";
        } else {
            // Bytes are decoded with the platform default charset.
            ssn = new String(data, 3, i - 3);
        }

        // Needs at least 63 bytes: one character at offset 59 followed by a 24-bit number at 60,
        // zero-padded to 4 digits, so 'V' and 123 give "V0123". Shorter packets leave versionName
        // null.
        if(data.length > 62){
            versionName = new String(data, 59, 1);
            versionName += String.format(Locale.getDefault(), "%04d", TntBleCommUtils.getInstance().readUint24(data, 60));
        }
    }

    public String getSsn() {
        return ssn;
    }

    @Override
    public int getCommandId() {
        return 2;
    }

    @Override
    public String toString() {
        return String.format("GetSsnRsp{ssn='%s', versionName='%s'}", ssn, versionName);
    }
}
