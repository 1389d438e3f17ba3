package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 34: Command 34: switches the LED; the byte is 1 for off, 0 for on (as GetLedStatusRsp reads it).
 */
class SetLedStateReq(private val enable: Boolean) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 34

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(if (enable) 0 else 1))
    }
}
