package pen.wifi.request

/**
 * Command 131: Command 131: asks for the flash CID.
 */
class GetFlashCidReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 131

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
