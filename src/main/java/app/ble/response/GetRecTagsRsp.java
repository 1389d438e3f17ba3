package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Get Recording Tags Response (Command ID: 38)
 * Returns a list of tags recorded during a session.
 *
 * Packet Structure:
 * Offset 3-6 - UID (4 bytes)
 * Offset 7-8 - Total tag count (2 bytes)
 * Offset 9-10 - Index of this packet (2 bytes)
 * Offset 11+ - Tag data (Array of TagInfo)
 */
public class GetRecTagsRsp extends BaseRsp {
    public final byte[] uid = new byte[4];
    public final int totals;
    public final int index;
    public final List<RecordTagInfo> tags;

    public GetRecTagsRsp(byte[] data) throws Exception {
        super(data);

        // Parse UID (Offset 3-6)
        System.arraycopy(data, 3, uid, 0, 4);

        // Reading through offset 10 means a packet needs 11 bytes before any tag.
        totals = TntBleCommUtils.getInstance().readUint16(data, 7); // Offset 7
        index = TntBleCommUtils.getInstance().readUint16(data, 9); // Offset 9
        tags = new ArrayList<>();

        // Trailing bytes too few for a whole tag are ignored. A 60-byte packet yields 6 tags
        // ending at offset 59, with 1 byte left over. Tags past the 20th are dropped.
        int currIndex = 11; // Start offset for tags
        // Ensure we loop only if there is enough data for at least one TagInfo (8 bytes)
        // AND prevent the list from exceeding the maximum of 20 entries.
        while (currIndex + 8 <= data.length && tags.size() < 20) {
            long timestamp = TntBleCommUtils.getInstance().readUint32(data, currIndex); // Offset 0
            int type = TntBleCommUtils.getInstance().readUint8(data, currIndex + 4); // Offset 4
            int status = TntBleCommUtils.getInstance().readUint8(data, currIndex + 5); // Offset 5
            // A fresh array per tag, so tags never share reserved bytes.
            byte[] reserved = new byte[2];
            // Read 2 bytes for Reserved field
            reserved[0] = data[currIndex + 6];
            reserved[1] = data[currIndex + 7];

            currIndex += 8; // Move index by 8 bytes (the size of Struct TagInfo)
            tags.add(new RecordTagInfo(timestamp, type, status, reserved));
        }
    }

    /**
     * @return UID as Hex String (e.g. "00112233")
     */
    public String getUidHex() {
        // Bytes in packet order: 11 22 33 44 gives "11223344".
        StringBuilder sb = new StringBuilder();
        for (byte b : uid) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * @return UID as 32-bit Word (int) Little Endian
     */
    public String getUidWord() {
        // Byte 0 is least significant: 11 22 33 44 gives "44332211". The result is a string, not
        // an int.
        int value = 0;
        value |= (uid[0] & 0xFF);
        value |= ((uid[1] & 0xFF) << 8);
        value |= ((uid[2] & 0xFF) << 16);
        value |= ((uid[3] & 0xFF) << 24);
        return String.format("%08X", value);
    }

    /**
     * @return Total number of tags available
     */
    public int getTotals() {
        return totals;
    }

    /**
     * @return Index of this packet
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return List of RecordTagInfo containing (timestamp, tagType, status,
     *         reserved)
     */
    public List<RecordTagInfo> getTags() {
        // Returns the live list, so changes by callers affect this response.
        return tags;
    }

    /**
     * @return The actual number of tags retrieved in this packet.
     *         This value will always be 20 or less.
     */
    public int getActualCount() {
        return tags.size();
    }

    @Override
    public int getCommandId() {
        return 38;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "GetRecTagsRsp{uid=%s, totals=%d, index=%d, actualCount=%d, tags=%s}",
                getUidHex(), totals, index, getActualCount(), tags);
    }

    /**
     * TagInfo structure (8 bytes total)
     *
     * struct TagInfo {
     * uint32 timeStamp; // 4 bytes
     * uint8 tagType; // 1 byte (Maps to 'type')
     * uint8 status; // 1 byte
     * uint8 reserved[2]; // <--- 2-byte reserved field
     * } // Total 8 bytes
     */
    public static class RecordTagInfo {
        public final long timestamp;
        public final int type; // Corresponds to tagType (1 byte)
        public final int status; // Corresponds to status (1 byte)
        public final byte[] reserved; // Field for 2 reserved bytes

        /**
         * @param timestamp Timestamp
         * @param t         Tag Type (type)
         * @param s         Status
         * @param r         Reserved Bytes (2 bytes)
         */
        public RecordTagInfo(long timestamp, int t, int s, byte[] r) {
            this.timestamp = timestamp;
            this.type = t;
            this.status = s;
            // Initialize reserved array safely
            this.reserved = (r != null && r.length == 2) ? r : new byte[2];
        }

        /**
         * @return Timestamp
         */
        public long getTimestamp() {
            return timestamp;
        }

        /**
         * @return Tag Type
         */
        public int getType() {
            return type;
        }

        /**
         * @return Tag Status
         */
        public int getStatus() {
            return status;
        }

        /**
         * @return The 2 reserved bytes
         */
        public byte[] getReserved() {
            // Returns the stored array itself, so writes to it change this tag.
            return reserved;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(),
                    "RecordTagInfo{timestamp=%d, type=%d, status=%d, reserved=[%d,%d]}",
                    timestamp, type, status, reserved[0] & 0xFF, reserved[1] & 0xFF);
        }
    }
}
