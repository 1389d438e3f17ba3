package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 65041: One packet of the app's signature over the serial number (pre-handshake, port version 20 and above).
 */
class RsaSignatureReq(private val index: Int, private val total: Int, private val chunk: ByteArray, private val reconnect: Boolean) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 65041

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(total),
            TntBleCommUtils.getInstance().toUint8Bytes(index),
            TntBleCommUtils.getInstance().toUint8Bytes(if (reconnect) 1 else 0),
            chunk)
    }
}
