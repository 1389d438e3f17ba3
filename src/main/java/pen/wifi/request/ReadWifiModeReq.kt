package pen.wifi.request

/**
 * Command 10: Command 10 without a value: asks for the Wi-Fi mode state.
 */
class ReadWifiModeReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 10

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
