package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 26: Asks for the recordings that started at or after timestamp; requestId comes back in every reply packet.
 */
class FileListReq(private val requestId: Int, private val timestamp: Long, private val flag: Boolean) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 26

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint32Bytes(requestId.toLong()),
            TntBleCommUtils.getInstance().toUint32Bytes(timestamp),
            TntBleCommUtils.getInstance().toUint8Bytes(if (flag) 1 else 0))
    }
}
