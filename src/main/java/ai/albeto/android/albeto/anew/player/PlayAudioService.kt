/*
 * Runs as a foreground service. onCreate creates the low-importance player channel and posts its
 * notification, and onDestroy takes the notification down. isRunning is true from a start command
 * until the service is destroyed.
 */
package ai.albeto.android.albeto.anew.player

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import logging.AppLog

/** Keeps the app in the foreground, with its notification, while PlayAudioManager plays a record. */
class PlayAudioService : Service() {
    companion object {
        /**
         * Set only by onStartCommand and onDestroy, so creating the service without a start
         * command leaves it false.
         */
        var isRunning = false
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        AppLog.d("PlayAudioService onCreate")
        val channelId = "albeto_notification_channel_player"
        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Audio Player", NotificationManager.IMPORTANCE_LOW)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle("Playing a recording")
            .build()
        // The notification is posted under id 1997, and stopForeground(true) removes it again.
        startForeground(1997, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        isRunning = true
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        isRunning = false
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true)
        super.onDestroy()
    }
}
