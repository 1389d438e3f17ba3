/*
 * Only the head is sent; command 138 has no payload.
 */
package pen.wifi.request

/**
 * Command 138: Answers a new-feature notification.
 */
class FeatureQueryReq : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 138

    override fun toBytes(): ByteArray {
        return byteMergeAll(packHead())
    }
}
