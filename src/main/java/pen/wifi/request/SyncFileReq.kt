package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 28: Asks for the bytes of one recording from offset up to end (0 = to the end of the file).
 */
class SyncFileReq(private val sessionId: Long, private val offset: Long, private val end: Long) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 28

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint32Bytes(sessionId),
            TntBleCommUtils.getInstance().toUint32Bytes(offset),
            TntBleCommUtils.getInstance().toUint32Bytes(end))
    }
}
