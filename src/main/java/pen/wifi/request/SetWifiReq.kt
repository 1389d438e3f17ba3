/*
 * Builds the request with commandId 121, which writes one wifi entry. After the packHead bytes,
 * toBytes appends the operation through toUint8Bytes and the entry index through toUint32Bytes. It
 * then appends the SSID and the password in turn, each as a toUint8Bytes byte count followed by a
 * 32-byte, zero-padded UTF-8 field.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

class SetWifiReq(
    private val operation: Int,
    private val wifiIndex: Long,
    private val wifiSSID: String,
    private val wifiPassword: String
) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 121

    override fun toBytes(): ByteArray {
        var bytes = packHead()
        if (bytes.size <= 0) {
            return bytes
        }
        StringBuilder().append("SetWifiReq params: operation:[").append(operation)
            .append("] wifiIndex:[").append(wifiIndex).append("] wifiSSID:[")
            .append(wifiSSID).append("] wifiPassword:[").append(wifiPassword)
            .append("]")
        val operationBytes = TntBleCommUtils.getInstance().toUint8Bytes(operation)
        val indexBytes = TntBleCommUtils.getInstance().toUint32Bytes(wifiIndex)
        val ssidBytes = wifiSSID.toByteArray(Charsets.UTF_8)
        // The length field holds the real UTF-8 byte count, not the padded size. For example,
        // "home" gives length 4, then 4 name bytes and 28 zeros.
        val ssidLength = TntBleCommUtils.getInstance().toUint8Bytes(ssidBytes.size)
        val ssidValues = ByteArray(32)
        System.arraycopy(ssidBytes, 0, ssidValues, 0, ssidBytes.size)
        for (i in ssidBytes.size until 32) {
            ssidValues[i] = 0
        }
        val pwdBytes = wifiPassword.toByteArray(Charsets.UTF_8)
        val pwdLength = TntBleCommUtils.getInstance().toUint8Bytes(pwdBytes.size)
        val pwdValues = ByteArray(32)
        // As with the SSID, a password longer than 32 UTF-8 bytes makes arraycopy throw.
        System.arraycopy(pwdBytes, 0, pwdValues, 0, pwdBytes.size)
        for (i in pwdBytes.size until 32) {
            pwdValues[i] = 0
        }
        bytes = byteMergeAll(bytes, operationBytes, indexBytes, ssidLength, ssidValues, pwdLength, pwdValues)

        val sb = StringBuffer()
        for (i in bytes.indices) {
            val hex = String.format("%02X ", bytes[i])
            sb.append(hex)
        }
        StringBuilder().append("SetWifiReq [").append(bytes.size).append("] buffer: [")
            .append(sb).append("]")
        return bytes
    }
}
