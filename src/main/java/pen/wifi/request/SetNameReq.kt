/*
 * Builds the request with commandId 107, which carries a name as UTF-8 in a fixed 32-byte field
 * after the packHead bytes.
 */
package pen.wifi.request

class SetNameReq(private val name: String) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 107

    override fun toBytes(): ByteArray {
        var bytes: ByteArray = packHead()
        if (bytes.size <= 0) {
            return bytes
        }
        val nameBytes = name.toByteArray(Charsets.UTF_8)
        // The field size counts bytes, not characters. "Pen" fills 3 bytes and 29 zeros follow,
        // and a name longer than 32 UTF-8 bytes makes arraycopy throw.
        val values = ByteArray(32)
        System.arraycopy(nameBytes, 0, values, 0, nameBytes.size)
        for (i in nameBytes.size until 32) {
            values[i] = 0
        }
        bytes = byteMergeAll(bytes, values)

        val sb = StringBuffer()
        for (i in bytes.indices) {
            val hex = String.format("%02X ", bytes[i])
            sb.append(hex)
        }
        StringBuilder().append("setName buffer: [").append(sb).append("]")
        return bytes
    }
}
