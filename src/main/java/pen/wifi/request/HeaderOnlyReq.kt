/*
 * Builds the request with commandId 128 from packHead alone; byteMergeAll gets no further parts,
 * so no payload follows.
 */
package pen.wifi.request

class HeaderOnlyReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 128

    override fun toBytes(): ByteArray {
        var bytes: ByteArray = packHead()
        if (bytes.size <= 0) {
            return bytes
        }
        bytes = byteMergeAll(bytes)
        return bytes
    }
}
