package pen.wifi.request

/**
 * Command 108: Asks for the device name.
 */
class ReadNameReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 108

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
