/*
 * Frames command 23: the head from packHead, then the record type and the source, each written
 * with toUint8Bytes in that order.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 23: Stops the recording.
 */
class RecordStopReq(private val recordType: Int, private val source: Int) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 23

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(recordType),
            TntBleCommUtils.getInstance().toUint8Bytes(source))
    }
}
