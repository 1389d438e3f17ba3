package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 113: Announces an app file to the pen: type and total size.
 */
class SyncAppFileInfoReq(private val eventType: Int, private val alarmTime: Long) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 113

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(eventType),
            TntBleCommUtils.getInstance().toUint32Bytes(alarmTime))
    }
}
