/*
 * Builds the request with commandId 120 for one wifi entry: the packHead bytes followed by the
 * entry index as a toUint32Bytes field.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

class GetWifiInfoReq(private val wifiIndex: Long) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 120

    override fun toBytes(): ByteArray {
        var bytes: ByteArray = packHead()
        // When packHead yields no bytes, that empty array is returned and the index is never
        // appended.
        if (bytes.size <= 0) {
            return bytes
        }
        bytes = byteMergeAll(bytes, TntBleCommUtils.getInstance().toUint32Bytes(wifiIndex))

        val sb = StringBuffer()
        for (i in bytes.indices) {
            val hex = String.format("%02X ", bytes[i])
            sb.append(hex)
        }
        StringBuilder().append("GetWifiInfoReq buffer: [").append(sb).append("]")
        return bytes
    }
}
