/*
 * Receives Firebase Cloud Messaging pushes and, beyond the base-class call, only logs them: the
 * sender, then the data map when it is non-empty, then the notification body when a notification
 * payload is present.
 */
package ai.albeto.android.albeto.anew.manager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import logging.AppLog

class AlbetoMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        AppLog.log("From: " + message.from)

        if (message.data.isNotEmpty()) {
            AppLog.log("Message data payload: " + message.data)
        }
        // Check if message contains a notification payload.
        message.notification?.let {
            AppLog.log("Message Notification Body: " + it.body)
        }
    }
}
