/*
 * Frames command 61: the head, then the date as one unsigned 32-bit field, widened from Int to
 * Long first.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 61: Asks for the statistics after this date.
 */
class StatisticsSyncReq(private val date: Int) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 61

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint32Bytes(date.toLong()))
    }
}
