package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * A command to the pen. Its bytes start with the head [type u8][commandId u16, little-endian],
 * the same head the pen puts in front of its replies; the payload follows.
 */
abstract class CommandRequest {
    abstract val type: Int

    abstract val commandId: Int

    abstract fun toBytes(): ByteArray

    fun packHead(): ByteArray = byteMergeAll(
        TntBleCommUtils.getInstance().toUint8Bytes(type),
        TntBleCommUtils.getInstance().toUint16Bytes(commandId)
    )

    fun byteMergeAll(vararg values: ByteArray): ByteArray {
        var size = 0
        for (value in values) {
            size += value.size
        }
        val bytes = ByteArray(size)
        var offset = 0
        for (value in values) {
            System.arraycopy(value, 0, bytes, offset, value.size)
            offset += value.size
        }
        return bytes
    }

    /** A text field of fixed length, UTF-8 and zero-padded (as SetNameReq writes the name). */
    fun fixedText(text: String?, length: Int): ByteArray {
        val values = ByteArray(length)
        val textBytes = (text ?: "").toByteArray(Charsets.UTF_8)
        System.arraycopy(textBytes, 0, values, 0, minOf(textBytes.size, length))
        return values
    }
}
