package app.ble.response;

import java.util.Locale;

import app.ble2.PenLog;

/**
 * Get Device Status Response (Command ID: 0x8D / 141)
 * <p>
 * 設備狀態回應，包含 4 bytes 的狀態標誌位。
 * <p>
 * Response Structure:
 * <ul>
 * <li>Offset 0-2:  封包頭部</li>
 * <li>Offset 3-6:  狀態標誌 Flags (4 bytes)</li>
 * </ul>
 */
public class GetDeviceStatusRsp extends BaseRsp {

    /** 4 bytes 的原始狀態資料 */
    public final byte[] rawStatus;

    /**
     * 建構 GetDeviceStatusRsp 物件
     *
     * @param data 完整的封包資料
     * @throws Exception 解析失敗時拋出
     */
    public GetDeviceStatusRsp(byte[] data) throws Exception {
        super(data);

        // 最小長度驗證：3 (header) + 4 (status) = 7 bytes
        if (data.length < 7) {
            // Checked before any read, so a short packet fails here, reporting its length, rather
            // than inside the copy loop.
            throw new Exception(
                    "GetDeviceStatusRsp: data length insufficient, expected at least 7 bytes, got " + data.length);
        }

        // 提取狀態數據：4 bytes，從 offset 3 開始
        rawStatus = new byte[4];
        // Copied out of the packet, so later writes to the caller's buffer do not change
        // rawStatus.
        for (int i = 0; i < 4; i++) {
            rawStatus[i] = data[3 + i];
        }

        // Masking with 0xFF turns each signed byte into 0-255 before formatting.
        PenLog.d(TAG, "Device status received: rawStatus=[%02X,%02X,%02X,%02X]",
                rawStatus[0] & 0xFF,
                rawStatus[1] & 0xFF,
                rawStatus[2] & 0xFF,
                rawStatus[3] & 0xFF);
    }

    @Override
    public int getCommandId() {
        return 141; // 0x8D
    }

    /**
     * 獲取原始狀態數據 (4 bytes)
     *
     * <p>
     * Bytes order:
     * <ul>
     * <li>Byte 0: 狀態字節 0</li>
     * <li>Byte 1: 狀態字節 1</li>
     * <li>Byte 2: 狀態字節 2</li>
     * <li>Byte 3: 狀態字節 3</li>
     * </ul>
     *
     * @return 狀態數據的複製 (防止外部修改)
     */
    public byte[] getRawStatus() {
        return rawStatus.clone();
    }

    @Override
    public String toString() {
        // Prints the same four bytes as the log line, two hex digits each.
        return String.format(Locale.getDefault(),
                "GetDeviceStatusRsp{rawStatus=[%02X,%02X,%02X,%02X]}",
                rawStatus[0] & 0xFF,
                rawStatus[1] & 0xFF,
                rawStatus[2] & 0xFF,
                rawStatus[3] & 0xFF);
    }
}
