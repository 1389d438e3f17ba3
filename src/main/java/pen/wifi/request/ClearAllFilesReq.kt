package pen.wifi.request

/**
 * Command 104: Command 104: the pen deletes all its recordings.
 */
class ClearAllFilesReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 104

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
