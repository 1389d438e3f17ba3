package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 31: Command 31: deletes the recording with this session id.
 */
class TimeoutReq(private val sessionId: Long) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 31

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint32Bytes(sessionId))
    }
}
