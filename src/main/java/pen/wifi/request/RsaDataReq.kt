/*
 * Frames one piece of a key split across several command 65042 frames: the head, the piece count,
 * the piece index, then this piece's bytes unchanged.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 65042: One packet of the user's RSA public key (pre-handshake).
 */
class RsaDataReq(private val index: Int, private val total: Int, private val chunk: ByteArray) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 65042

    override fun toBytes(): ByteArray {
        // On the wire, total comes before index, although the constructor takes index first.
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(total),
            TntBleCommUtils.getInstance().toUint8Bytes(index),
            chunk)
    }
}
