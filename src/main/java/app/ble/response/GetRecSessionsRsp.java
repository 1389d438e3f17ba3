/*
 * Collects the recording-session list returned by command 26, which can span several packets. The
 * constructor reads only the announced total at offsets 7–8. Entries are added by calling
 * parseFileList once per packet, and its fileVersion argument picks the record layout. Each packet
 * carries the list position of its first record at offsets 9–10, and a packet is taken only when
 * that position equals the current list size, so packets must be fed in order.
 */
package app.ble.response;

import com.torsatec.penblesdk.entity.BleFile;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Command ID: 26 (0x1A)
 */
public class GetRecSessionsRsp extends BaseRsp {
    public final int totals;
    /**
     * Raw list of BleFile entries. totals sets only its initial capacity and does not limit how
     * many entries can be added.
     */
    public final ArrayList fileList;

    public GetRecSessionsRsp(byte[] data) throws Exception {
        super(data);
        totals = TntBleCommUtils.getInstance().readUint16(data, 7);
        fileList = new ArrayList(totals);
    }

    /**
     * Records start at offset 11, so a packet shorter than 11 bytes adds nothing. For example,
     * once the list holds 3 entries the next accepted packet must carry index 3, and a repeated
     * packet with index 0 is ignored.
     */
    public void parseFileList(byte[] data, int fileVersion) {
        if(data.length >= 11) {
            int index, size;
            long sessionId, fileSize;
            index = TntBleCommUtils.getInstance().readUint16(data, 9);
            if (index == fileList.size()) {
                int currIndex = 11;
                switch (fileVersion) {
                    case 1:
                        // Version 1 records are 8 bytes: a 32-bit session id followed by a 32-bit
                        // file size. Integer division drops any trailing partial record.
                        size = (data.length - 11) / 8;
                        if(0 < size) {
                            for (int i = 0; i < size; i = i + 1) {
                                sessionId = TntBleCommUtils.getInstance().readUint32(data, currIndex);
                                fileSize = TntBleCommUtils.getInstance().readUint32(data, currIndex + 4);
                                currIndex = currIndex + 8;
                                fileList.add(new BleFile(sessionId, fileSize, 0, 0));
                            }
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Versions 2 to 6 add a type byte, giving 9-byte records. For example, a
                        // 40-byte packet holds (40 - 11) / 9 = 3 records, and the 2 leftover bytes
                        // are ignored.
                        size = (data.length - 11) / 9;
                        if(0 < size) {
                            int type;
                            for (int i = 0; i < size; i = i+1) {
                                sessionId = TntBleCommUtils.getInstance().readUint32(data, currIndex);
                                fileSize = TntBleCommUtils.getInstance().readUint32(data, currIndex + 4);
                                type = TntBleCommUtils.getInstance().readUint8(data, currIndex + 8);
                                currIndex = currIndex + 9;
                                fileList.add(new BleFile(sessionId, fileSize, 0, type));
                            }
                        }
                        break;
                    // Any other version, including 0 and values above 6, uses 10-byte records with
                    // a second type byte at record offset 9.
                    default:
                        size = (data.length - 11) / 10;
                        if(0 < size) {
                            int type, type2;
                            for (int i = 0; i < size; i = i + 1) {
                                sessionId = TntBleCommUtils.getInstance().readUint32(data, currIndex);
                                fileSize = TntBleCommUtils.getInstance().readUint32(data, currIndex + 4);
                                type = TntBleCommUtils.getInstance().readUint8(data, currIndex + 8);
                                type2 = TntBleCommUtils.getInstance().readUint8(data, currIndex + 9);
                                currIndex = currIndex + 10;
                                // The constructor argument order puts type2 before type. The older
                                // layouts pass 0 in that slot.
                                fileList.add(new BleFile(sessionId, fileSize, type2, type));
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * @return Total number of sessions/files
     */
    public int getTotals() {
        return totals;
    }

    /**
     * @return List of BleFile
     */
    public ArrayList getFileList() {
        // Returns the live list, so it shows entries added by later parseFileList calls.
        return fileList;
    }

    @Override
    public int getCommandId() {
        return 26;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "GetRecSessionsRsp{totals=%d, fileListSize=%d}",
                totals, fileList.size());
    }
}
