package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 51: Ends a firmware push: status 1 when the user cancelled, else 0.
 */
class FinishRequest(private val uid: Long, private val status: Int) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 51

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint32Bytes(uid),
            TntBleCommUtils.getInstance().toUint8Bytes(status))
    }
}
