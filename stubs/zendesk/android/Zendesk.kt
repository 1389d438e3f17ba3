// Stand-in for the Zendesk messaging SDK (a support service, not served by any registry here).
// initialize() hands back a local instance; its messaging keeps the conversation tags set and
// records the conversations asked for, with no service behind it.
package zendesk.android

import android.content.Context
import zendesk.messaging.android.DefaultMessagingFactory

class Zendesk private constructor(val messaging: Messaging) {

    class Messaging {
        var conversationTags: List<String> = emptyList()
            private set
        var conversationsShown = 0
            private set

        fun setConversationTags(tags: List<String>) {
            conversationTags = tags.toList()
        }

        fun showMessaging(context: Context) {
            conversationsShown++
        }
    }

    companion object {
        private var current: Zendesk? = null

        val instance: Zendesk
            get() = current ?: throw IllegalStateException("Zendesk is not initialized")

        fun initialize(
            context: Context,
            channelKey: String,
            successCallback: (Zendesk) -> Unit,
            failureCallback: (Throwable) -> Unit,
            messagingFactory: DefaultMessagingFactory
        ) {
            if (channelKey.isEmpty()) {
                failureCallback(IllegalArgumentException("channel key is empty"))
                return
            }
            val zendesk = Zendesk(Messaging())
            current = zendesk
            successCallback(zendesk)
        }
    }
}
