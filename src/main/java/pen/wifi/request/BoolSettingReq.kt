/*
 * Builds the request with commandId 109: the packHead bytes followed by one toUint8Bytes field
 * that is 1 when enabled is true and 0 otherwise.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

class BoolSettingReq(private val enabled: Boolean) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 109

    override fun toBytes(): ByteArray {
        var bytes: ByteArray = packHead()
        // An empty packHead result is returned as is, so no flag is appended.
        if (bytes.isEmpty()) {
            return bytes
        }
        bytes = byteMergeAll(
            bytes,
            TntBleCommUtils.getInstance().toUint8Bytes(if (enabled) 1 else 0)
        )
        return bytes
    }
}
