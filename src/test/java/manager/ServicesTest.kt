/*
 * Starts two services the way Robolectric lets the system start them and checks what they leave
 * behind. For the file-processing service that is its foreground notification and running flag.
 * For the messaging service it is the log lines written for a push.
 */
package manager

import ai.albeto.android.albeto.anew.manager.AlbetoMessagingService
import ai.albeto.android.albeto.anew.manager.FileProcessService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The data layer's services, started as the system starts them. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun fileProcessingShowsItsProgressInTheForegroundNotification() {
        FileProcessService.startProgressUpdate(context, 42)
        // startProgressUpdate only queues a start intent; the service is built from that same
        // intent, so onStartCommand sees its extras.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedService
        val service = Robolectric.buildService(FileProcessService::class.java, intent).create().startCommand(0, 1).get()
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Processing files: 42%", shadowOf(shown).contentTitle)
        // The progress value sits in the notification's extras under the platform's progress key.
        assertEquals(42, shown.extras.getInt("android.progress"))
        assertTrue(FileProcessService.running)
        service.onDestroy()
    }

    @Test
    fun aPushMessageIsLogged() {
        val push = Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("from", "sender-1").putExtra("kind", "sync").putExtra("gcm.notification.body", "3 new files")
        // The intent carries a sender, one data entry and a notification body, and the service
        // must log each of the three.
        Robolectric.buildService(AlbetoMessagingService::class.java, push).create().startCommand(0, 1)
        val logged = ShadowLog.getLogs().map { it.msg }
        assertTrue(logged.contains("From: sender-1"))
        assertTrue(logged.contains("Message data payload: {kind=sync}"))
        assertTrue(logged.contains("Message Notification Body: 3 new files"))
    }
}
