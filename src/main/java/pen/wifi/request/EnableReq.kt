/*
 * Sends the head of type 1 and command 103, followed by one byte that is 1 or 0 depending on
 * enable.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 103: Command 103 with a one-byte flag.
 */
class EnableReq(private val enable: Boolean) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 103

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(if (enable) 1 else 0))
    }
}
