/*
 * Only the head is sent: type 1 and command 145, with no payload bytes.
 */
package pen.wifi.request

/**
 * Command 145: Stops the log sync.
 */
class LogSyncStopReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 145

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
