package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 38: Asks for the tags of recording uid; delete drops them on the pen once sent.
 */
class GetRecordTagsReq(private val uid: Int, private val delete: Int, private val previous: Int) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 38

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint32Bytes(uid.toLong()),
            TntBleCommUtils.getInstance().toUint8Bytes(delete),
            TntBleCommUtils.getInstance().toUint8Bytes(previous))
    }
}
