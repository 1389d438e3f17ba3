package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 117: Command 117: file data check with a value and an interval.
 */
class FileDataCheckReq(private val value: Int, private val interval: Short) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 117

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint32Bytes(value.toLong()),
            TntBleCommUtils.getInstance().toUint16Bytes(interval.toInt()))
    }
}
