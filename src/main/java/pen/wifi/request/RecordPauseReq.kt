/*
 * The payload is timestamp in four bytes, then source in one, so the Long timestamp must stay
 * within the unsigned 32-bit range.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 21: Pauses the recording; timestamp is 0 for firmware below 7.
 */
class RecordPauseReq(private val timestamp: Long, private val source: Int) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 21

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint32Bytes(timestamp),
            TntBleCommUtils.getInstance().toUint8Bytes(source))
    }
}
