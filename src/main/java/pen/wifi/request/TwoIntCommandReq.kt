/*
 * Builds the request with commandId 143: the packHead bytes, then firstValue, then secondValue,
 * each as one toUint8Bytes field in that order.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

class TwoIntCommandReq(private val firstValue: Int, private val secondValue: Int) :
    CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 143

    override fun toBytes(): ByteArray {
        var bytes: ByteArray = packHead()
        // If packHead returns nothing, neither value is encoded and the empty array is returned.
        if (bytes.isEmpty()) {
            return bytes
        }
        bytes = byteMergeAll(
            bytes, TntBleCommUtils.getInstance().toUint8Bytes(firstValue),
            TntBleCommUtils.getInstance().toUint8Bytes(secondValue)
        )
        return bytes
    }
}
