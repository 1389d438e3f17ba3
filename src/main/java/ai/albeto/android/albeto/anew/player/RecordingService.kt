/*
 * Keeps the process in the foreground while a recording runs, by posting a high-importance
 * notification that reopens the dashboard when tapped. The notification is posted when the service
 * is created. The companion flag shows other code whether a start command has been received and
 * the service has not yet been destroyed.
 */
package ai.albeto.android.albeto.anew.player

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.dashboard.DashboardActivity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import logging.AppLog

class RecordingService : Service() {
    companion object {
        var isRunning = false
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        AppLog.d("RecordingService onBind")

        return null
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.d("RecordingService onCreate")

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val NOTIFICATION_CHANNEL_ID = "albeto_notification_channel_recording"
        // Notification channels exist only from Android O; on older versions the builder's channel
        // id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "Voxnote Recording",
                    NotificationManager.IMPORTANCE_HIGH
                )
            notificationChannel.description = "Audio Player/Record"
            notificationManager?.createNotificationChannel(notificationChannel)
        }

        val intent = Intent(this, DashboardActivity::class.java)
        // The immutable PendingIntent brings the user back to DashboardActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, 1, intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        notification.setSmallIcon(R.mipmap.ic_launcher)
        notification.setContentTitle("VOXNOTE is currently recording")
        notification.setContentText("Tap to return to the app")
        notification.setWhen(System.currentTimeMillis())
        notification.setContentIntent(pendingIntent)
        notification.setFullScreenIntent(null, false)
        val n = notification.build()
        // Going foreground in onCreate meets the deadline a foreground-service start imposes,
        // since onCreate runs before onStartCommand.
        startForeground(1996, n)
    }

    override fun onDestroy() {
        AppLog.d("RecordingService onDestroy")
        // Cleared before the notification is removed, so the flag is false once teardown begins.
        isRunning = false

        // true also removes the ongoing notification.
        stopForeground(true)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.d("RecordingService onStartCommand")
        // Set on every start command; the superclass return value keeps the default restart
        // behaviour.
        isRunning = true
        return super.onStartCommand(intent, flags, startId)
    }
}
