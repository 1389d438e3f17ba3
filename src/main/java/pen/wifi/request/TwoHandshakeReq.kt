/*
 * Frames command 1 for the second handshake step: the head, three u8 fields (version, step, port
 * version), then the bind token, auth code and auth extra, each through fixedText at width 32.
 */
package pen.wifi.request

import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 1: Second handshake step, which adds the authorisation code and its extra data.
 */
class TwoHandshakeReq(private val version: Int, private val step: Int, private val bindToken: String?, private val portVersion: Int, private val authCode: String?, private val authExtra: String?) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 1

    override fun toBytes(): ByteArray {
        // Port version goes before the bind token here, although the constructor lists it after;
        // any of the three texts may be null, and fixedText handles that.
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(version),
            TntBleCommUtils.getInstance().toUint8Bytes(step),
            TntBleCommUtils.getInstance().toUint8Bytes(portVersion),
            fixedText(bindToken, 32),
            fixedText(authCode, 32),
            fixedText(authExtra, 32))
    }
}
