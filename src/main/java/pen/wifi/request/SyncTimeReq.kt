package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils
import java.util.TimeZone

/**
 * Command 4: sets the pen's clock: UTC seconds (u32) and the phone's offset from UTC in minutes
 * (s16).
 */
class SyncTimeReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 4

    override fun toBytes(): ByteArray {
        val now = System.currentTimeMillis()
        val offsetMinutes = TimeZone.getDefault().getOffset(now) / 60000
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint32Bytes(now / 1000),
            TntBleCommUtils.getInstance().toUint16Bytes(offsetMinutes))
    }
}
