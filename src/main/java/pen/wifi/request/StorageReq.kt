package pen.wifi.request

/**
 * Command 6: Asks for free and total storage.
 */
class StorageReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 6

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
