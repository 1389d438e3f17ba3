/*
 * Builds the request with commandId 125, which carries a list of wifi indexes: after the packHead
 * bytes come a count and then one toUint32Bytes field for each index.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

class DeleteWifiReq(private val wifiIndex: MutableList<Long>) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 125

    override fun toBytes(): ByteArray {
        var bytes: ByteArray = packHead()
        if (bytes.size <= 0) {
            return bytes
        }
        // The count is the list size sent through toUint8Bytes. For example, [2, 5] gives a count
        // of 2 followed by two index fields in list order, and an empty list gives the count
        // alone.
        bytes = byteMergeAll(bytes, TntBleCommUtils.getInstance().toUint8Bytes(wifiIndex.size))
        for (index in wifiIndex) {
            bytes = byteMergeAll(
                *arrayOf(
                    bytes, TntBleCommUtils.getInstance().toUint32Bytes(index)
                )
            )
        }
        val sb = StringBuffer()
        for (i in bytes.indices) {
            val hex = String.format("%02X ", bytes[i])
            sb.append(hex)
        }
        StringBuilder().append("DeleteWifiReq [").append(bytes.size).append("] buffer: [")
            .append(sb).append("]")
        return bytes
    }
}
