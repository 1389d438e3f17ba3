package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 10: Command 10 with a value: switches Wi-Fi mode on (1) or off (0).
 */
class WifiModeReq(private val mode: Int) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 10

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(mode))
    }
}
