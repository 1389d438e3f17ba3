package pen.wifi.request

/**
 * Command 141: Asks for the four raw status bytes.
 */
class GetDeviceStatusReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 141

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
