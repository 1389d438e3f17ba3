/*
 * Frames command 50, which opens a firmware push: the head, the uid as u32, the version and info
 * texts through fixedText at width 32, a u8 flags byte, then the length and the file uid as u32.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 50: Starts a firmware push: uid, version, info, flags, length and the file uid.
 */
class StartRequest(private val uid: Long, private val fileVersion: String?, private val fileInfo: String?, private val flags: Int, private val fileLength: Long, private val fileUid: Int) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 50

    override fun toBytes(): ByteArray {
        // The file uid is an Int and is widened with toLong, because toUint32Bytes takes a Long
        // here.
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint32Bytes(uid),
            fixedText(fileVersion, 32),
            fixedText(fileInfo, 32),
            TntBleCommUtils.getInstance().toUint8Bytes(flags),
            TntBleCommUtils.getInstance().toUint32Bytes(fileLength),
            TntBleCommUtils.getInstance().toUint32Bytes(fileUid.toLong()))
    }
}
