/*
 * The message is just the head, type 1 and command 122, with nothing after it.
 */
package pen.wifi.request

/**
 * Command 122: Command 122, no payload.
 */
class GetSyncInIdleWifiListReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 122

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
