package pen.wifi.request

/**
 * Command 3: Asks for the device state.
 */
class DeviceStatusReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 3

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
