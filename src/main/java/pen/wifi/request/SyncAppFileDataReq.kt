package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 113: One block of an app file pushed to the pen: type, offset, size and the bytes.
 */
class SyncAppFileDataReq(private val page: Int, private val timestamp: Long, private val offset: Int, private val payload: ByteArray) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 113

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(page),
            TntBleCommUtils.getInstance().toUint32Bytes(timestamp),
            TntBleCommUtils.getInstance().toUint16Bytes(offset),
            payload)
    }
}
