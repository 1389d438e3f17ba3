/*
 * Runs a foreground service that shows one ongoing progress notification for file upload and
 * download work, and keeps a shared flag saying whether the service is alive. onCreate calls
 * createNotification, which stores the builder and manager, and then moves the service to the
 * foreground. After that, onStartCommand passes update intents sent by startProgressUpdate to
 * updateProgress, which changes the stored builder and reposts the notification under the same id.
 * Callers only need startProgressUpdate: Android runs onCreate before the first onStartCommand, so
 * the builder exists before any update arrives.
 */
package ai.albeto.android.albeto.anew.manager

import ai.albeto.android.albeto.NiceBuildApplication
import ai.albeto.android.albeto.R
import android.app.Notification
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

class FileProcessService : Service() {

	/**
	 * Kept from createNotification so that updateProgress changes this same notification instead
	 * of building a new one; it stays null until onCreate has run.
	 */
	private var notificationBuilder: NotificationCompat.Builder? = null

	private var notificationManager: NotificationManager? = null

	override fun onBind(intent: Intent?): IBinder? {
		AppLog.debug("FileProcessService onBind")
		return null
	}

	override fun onCreate() {
		super.onCreate()
		AppLog.debug("FileProcessService onCreate")
		val notification = createNotification()
		// A failure here is only logged, so the service keeps handling start commands and
		// updateProgress still posts the notification by id.
		try {
			startForeground(
				NOTIFICATION_ID, notification
			)
		} catch (e: Exception) {
			AppLog.debug("FileProcessService Error")
		}
	}

	override fun onDestroy() {
		AppLog.debug("FileProcessService onDestroy")
		running = false
		try {
			stopForeground(Service.STOP_FOREGROUND_REMOVE)
		} catch (e: Exception) {
			AppLog.error(e, "FileProcessService stopForeground in onDestroy error")
		}
		super.onDestroy()
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		running = true
		// Any other intent, including a null one, only marks the service as running.
		if (intent != null && (ACTION_UPDATE_NOTIFICATION == intent.action)) {
			val progress = intent.getIntExtra("progress", 0)
			updateProgress(progress)
		}

		// If the process is killed, the system does not recreate the service; updates resume only
		// when a caller sends a new one.
		return START_NOT_STICKY
	}

	/**
	 * The system calls this when a foreground service runs past its allowed time; the notification
	 * is removed, running is cleared and this start id is stopped before super runs.
	 */
	override fun onTimeout(startId: Int) {
		AppLog.warn("FileProcessService onTimeout called, startId=$startId")
		try {
			stopForeground(Service.STOP_FOREGROUND_REMOVE)
		} catch (e: Exception) {
			AppLog.error(e, "FileProcessService stopForeground onTimeout error")
		}
		running = false
		try {
			stopSelf(startId)
		} catch (e: Exception) {
			AppLog.error(e, "FileProcessService stopSelf onTimeout error")
		}
		super.onTimeout(startId)
	}

	fun createNotification(): Notification {
		notificationManager =
			getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val notificationChannel = NotificationChannel(
				NOTIFICATION_CHANNEL_ID_FILE_PROCESS,
				"Albeto Processing",
				NotificationManager.IMPORTANCE_HIGH
			)
			notificationChannel.description = "File Upload/Download"
			notificationManager?.createNotificationChannel(notificationChannel)

		}
		// Tapping the notification opens the launch activity of NiceBuildApplication.appPackage.
		val notifyIntent = packageManager.getLaunchIntentForPackage(
			NiceBuildApplication.appPackage
		)
		val notifyPendingIntent = PendingIntent.getActivity(
			this,
			1,
			notifyIntent,
			PendingIntent.FLAG_IMMUTABLE
		)


		// The bar starts determinate at 0 of 100, and setOngoing keeps the user from swiping the
		// notification away.
		notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_FILE_PROCESS)
			.setSmallIcon(R.drawable.ic_notification)
			.setProgress(100, 0, false)
			.setContentTitle(getString(R.string.file_processing))
			.setContentText(getString(R.string.file_processing_description))
			.setWhen(System.currentTimeMillis())
			.setOngoing(true)
			.setContentIntent(notifyPendingIntent)

		return notificationBuilder!!.build()
	}

	fun updateProgress(progress: Int) {
		// Zero or a negative value clears the bar (max 0) and restores the plain title; progress
		// 45 shows a bar at 45 of 100 and formats 45 into the progress title.
		if (progress <= 0) {
			notificationBuilder?.setProgress(0, 0, false)
			notificationBuilder?.setContentTitle(getString(R.string.file_processing))
		} else {
			notificationBuilder?.setProgress(100, progress, false)
			notificationBuilder?.setContentTitle(
				getString(R.string.file_processing_progress, progress)
			)
		}
		// Reusing NOTIFICATION_ID replaces the foreground notification rather than adding a second
		// one.
		notificationManager?.notify(NOTIFICATION_ID, notificationBuilder?.build())
	}

	companion object {
		private val NOTIFICATION_CHANNEL_ID_FILE_PROCESS = "albeto_notification_channel_file_process"
		private const val NOTIFICATION_ID: Int = 1996
		private const val ACTION_UPDATE_NOTIFICATION: String =
			"FileProcessService_UPDATE_NOTIFICATION"

		/**
		 * Sent as a start command, so if the service is not running this also creates it and puts
		 * it in the foreground.
		 */
		fun startProgressUpdate(context: Context, progress: Int) {
			val serviceIntent = Intent(context, FileProcessService::class.java)
			serviceIntent.action = ACTION_UPDATE_NOTIFICATION
			serviceIntent.putExtra("progress", progress)

			context.startService(serviceIntent)
		}

		/**
		 * Set true by every start command and false by onDestroy or onTimeout; any code in the
		 * process can read it.
		 */
		var running: Boolean = false
	}
}
