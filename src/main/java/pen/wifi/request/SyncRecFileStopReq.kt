package pen.wifi.request

/**
 * Command 30: Stops the file transfer in progress.
 */
class SyncRecFileStopReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 30

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
