/*
 * After the head come three single bytes, in the order version, step, portVersion, which differs
 * from the constructor's order, and then bindToken as a fixed 32-byte UTF-8 field.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 1: Handshake request (step 0: one-step handshake).
 */
class HandShakeReq(private val version: Int, private val step: Int, private val bindToken: String?, private val portVersion: Int) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 1

    /**
     * A null or short token is zero-padded to 32 bytes; a longer one is cut at byte 32, which can
     * split a character.
     */
    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(version),
            TntBleCommUtils.getInstance().toUint8Bytes(step),
            TntBleCommUtils.getInstance().toUint8Bytes(portVersion),
            fixedText(bindToken, 32))
    }
}
