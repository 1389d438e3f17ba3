/*
 * Builds the request with commandId 142: the packHead bytes followed by the value as one
 * toUint8Bytes field.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

class IntSettingReq(private val value: Int) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 142

    override fun toBytes(): ByteArray {
        var bytes: ByteArray = packHead()
        // An empty packHead result ends the encoding, so callers get an empty array.
        if (bytes.isEmpty()) {
            return bytes
        }
        bytes = byteMergeAll(bytes, TntBleCommUtils.getInstance().toUint8Bytes(value))
        return bytes
    }
}
