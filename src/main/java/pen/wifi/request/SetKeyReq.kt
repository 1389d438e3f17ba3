/*
 * Builds the request with commandId 130 from a key given as a hex string; toBytes decodes it with
 * hexToBytes and appends it after the packHead bytes in a fixed 64-byte, zero-padded field.
 */
package pen.wifi.request

class SetKeyReq(private val key: String) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 130

    override fun toBytes(): ByteArray {
        var bytes: ByteArray = packHead()
        if (bytes.size <= 0) {
            return bytes
        }
        val keyBytes = hexToBytes(key)
        // The field is always 64 bytes long, so a 16-byte key is followed by 48 zeros. A decoded
        // key longer than 64 bytes makes arraycopy throw.
        val values = ByteArray(64)
        System.arraycopy(keyBytes, 0, values, 0, keyBytes.size)
        for (i in keyBytes.size until 64) {
            values[i] = 0
        }
        bytes = byteMergeAll(bytes, values)

        val sb = StringBuffer()
        for (i in bytes.indices) {
            val hex = String.format("%02X ", bytes[i])
            sb.append(hex)
        }
        return bytes
    }

    // Decodes a hex string, two characters per byte
    fun hexToBytes(hexString: String): ByteArray {
        val len = hexString.length
        val bytes = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            // Each pair of characters becomes the high digit shifted left 4 plus the low digit, so
            // "1F" gives 1 shl 4 + 15 = 31.
            bytes[i / 2] = ((Character.digit(hexString[i], 16) shl 4)
                    + Character.digit(hexString[i + 1], 16)).toByte()
            i += 2
        }
        return bytes
    }
}
