package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 5: Unbinds the pen; locked keeps it locked to this app.
 */
class DepairReq(private val locked: Boolean) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 5

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(if (locked) 1 else 0))
    }
}
