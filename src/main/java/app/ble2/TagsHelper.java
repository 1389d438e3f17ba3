/*
 * Singleton that pairs one tag-read request with its reply. setRequest stores the expected UID as
 * eight hex digits and clears the last reply. verifyResponse parses the first packet that arrives
 * afterwards and checks its UID against the request in two readings of the UID. setRequest must
 * come first, because verifyResponse compares against requestUid.
 */
package app.ble2;

import app.ble.response.GetRecTagsRsp;

public class TagsHelper {

    public static volatile TagsHelper instance;

    public String requestUid;
    public int sector;
    public int block;
    public int keyType;
    public GetRecTagsRsp response;

    public static TagsHelper getInstance() {
        if (instance == null) {
            synchronized (TagsHelper.class) {
                if (instance == null) {
                    instance = new TagsHelper();
                }
            }
        }
        return instance;
    }

    public GetRecTagsRsp getResponse() {
        return response;
    }

    public boolean hasResponse() {
        return response != null;
    }

    public void setRequest(int uid, int sector, int block, int keyType) {
        // Formats as eight uppercase hex digits: 0x1A2B becomes "00001A2B", and a negative int
        // such as -1 becomes "FFFFFFFF".
        this.requestUid = String.format("%08X", uid);
        this.sector = sector;
        this.block = block;
        this.keyType = keyType;
        // Clearing the reply lets the next packet be parsed and checked for this request.
        this.response = null;
    }

    public void verifyResponse(byte[] packet) throws Exception {
        // Only the first packet after setRequest is parsed. Later packets are ignored while a
        // reply is held.
        if (response == null) {
            response = new GetRecTagsRsp(packet);
            String responseUid = response.getUidHex();

            // 输出详细信息
            System.out.println("TagsHelper - UID 匹配检查:");
            System.out.println("  请求 UID: " + requestUid);
            System.out.println("  响应 UID: " + responseUid);
            System.out.println("  数据包长度: " + packet.length + " bytes");
            String responseUidWord = response.getUidWord();
            System.out.println("  响应 UID (小端序解析): " + responseUidWord);

            // The response is stored before this check, so after a mismatch is thrown hasResponse
            // still returns true until setRequest is called again.
            if (!requestUid.equalsIgnoreCase(responseUid) &&
                    !requestUid.equalsIgnoreCase(responseUidWord)) {
                throw new Exception("Response UID mismatch: expected " + requestUid + ", got " + responseUid + " or " + responseUidWord);
            }
        }
    }

}
