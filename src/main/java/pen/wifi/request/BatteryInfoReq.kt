package pen.wifi.request

/**
 * Command 9: Asks for the battery level and charging state.
 */
class BatteryInfoReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 9

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
