package pen.wifi.request

/**
 * Command 33: Command 33: asks for the LED state.
 */
class GetLedStateReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 33

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
