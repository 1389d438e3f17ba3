/*
 * Shows the splash layout, then forwards the launching intent's action, data and extras to a
 * Flutter activity on a cached engine, pausing 200 ms only on the first launch in the process.
 * Files shared through ACTION_SEND or ACTION_SEND_MULTIPLE are copied into app storage, and their
 * paths go into FlutterDataManager.absolutePaths for the Flutter side. The activity finishes
 * itself once stopped.
 */
package ai.albeto.android.albeto.splash

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.flutter.data.FlutterDataManager
import ai.albeto.android.albeto.base.util.StatusBarTextColor
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import io.flutter.embedding.android.FlutterFragmentActivity
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import startup.ActivitySetup
import statusbar.StatusBarHelper
import app.storage.StoragePaths

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    private lateinit var videoView: VideoView

    companion object {
        /**
         * Process-wide flag that is true until the first delayed start completes, so later
         * launches skip the pause.
         */
        private var splashPending = true

        /**
         * Reads DISPLAY_NAME from the first row and falls back to a timestamped name when there is
         * no cursor, no row, no such column or a null value.
         */
        fun getDisplayName(context: Context, uri: Uri): String {
            var displayName = "imported_file_${Date().time}" // fallback 名称
            val contentResolver = context.contentResolver
            val cursor = contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index != -1) {
                        val name: String? = it.getString(index)
                        if (name != null) {
                            displayName = name
                        }
                    }
                }
            }
            return displayName
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivitySetup.prepare(this)
        AppLog.log("onCreate")
        super.onCreate(savedInstanceState)
        StatusBarHelper.setTextColor(this, StatusBarTextColor.LIGHT)
        com.blankj.utilcode.util.BarUtils.setStatusBarColor(this, resources.getColor(R.color.status_bar))
        setContentView(R.layout.activity_splash)
        videoView = findViewById(R.id.video_view)

        videoView.visibility = View.GONE

        if (!splashPending) {
            startFlutterActivity()
        } else {
            lifecycleScope.launch {

                withContext(Dispatchers.IO){
                    delay(200)
                }
                startFlutterActivity()
                splashPending = false
            }
        }


        // Copies run on the main thread inside onCreate, so on the first launch they finish before
        // the delayed coroutine resumes and starts Flutter.
        handleIntent(intent)
    }

    override fun onStop() {
        super.onStop()
        // Finishing on stop keeps the splash out of the back stack once the Flutter activity
        // covers it.
        finish()
    }

    /**
     * Returns the copy's absolute path, or null when the stream cannot be opened or any step
     * throws; both target directories are created even when the stream is null.
     */
    private fun getFilePathFromUri(uri: Uri): String? {
        return try {
            AppLog.log("getFilePathFromUri:[$uri]")
            val inputStream: InputStream? = contentResolver.openInputStream(uri)
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(StoragePaths.getImportInboxDir())
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(StoragePaths.getExportShareDir())
            if (inputStream == null) return null
            inputStream.use { input ->
                // 创建目标文件
                // only the last path segment is kept, so a shared name cannot leave the target directory
                val fileName: String = File(getDisplayName(this, uri)).name
                val outputFile: File
                // URIs naming the app's own package go to the export share directory and all
                // others go to the import inbox; an existing file with the same name is
                // overwritten.
                if (uri.toString().contains("ai.albeto.android.albeto")) {
                    outputFile = File(StoragePaths.getExportShareDir() + fileName)
                } else {
                    outputFile = File(StoragePaths.getImportInboxDir() + fileName)
                }
                val outputStream = FileOutputStream(outputFile)
                outputStream.use { output -> input.copyTo(output) }
                outputFile.absolutePath
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    private fun handleMultipleFiles(intent: Intent) {
        val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        // URIs that fail to copy are dropped, and a missing extra gives null, which leaves the
        // list empty.
        val absolutePaths = uris?.mapNotNull { getFilePathFromUri(it) }
        AppLog.log("handleMultipleFiles:$absolutePaths")

        // The previous share's paths are cleared first, so only the current share reaches Flutter.
        FlutterDataManager.absolutePaths.apply {
            clear()
            absolutePaths?.let { addAll(it) }
        }
    }

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        when (intent.action) {
            Intent.ACTION_SEND_MULTIPLE -> handleMultipleFiles(intent)
            Intent.ACTION_SEND -> handleSingleFile(intent)
            else -> return
        }
    }

    private fun handleSingleFile(intent: Intent) {
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        uri?.let {
            val absolutePath = getFilePathFromUri(it)
            AppLog.log("handleSingleFile:$absolutePath")
            // Cleared even when the copy fails, so no stale path survives.
            FlutterDataManager.absolutePaths.clear()
            absolutePath?.let { FlutterDataManager.absolutePaths.add(it) }
        }
    }


    /**
     * Treats the intent as a notification tap when its action is SELECT_NOTIFICATION or its extras
     * carry notificationId or payload.
     */
    private fun isNotificationIntent(intent: Intent?): Boolean {
        if (intent == null) return false
        if (intent.action == "SELECT_NOTIFICATION") return true
        val extras = intent.extras ?: return false
        return extras.containsKey("notificationId") || extras.containsKey("payload")
    }

    private fun startFlutterActivity() {
        val flutterIntent = createFlutterIntent()
        // A notification tap reuses the existing Flutter activity, while any other launch starts a
        // fresh task.
        flutterIntent.flags =
            if (isNotificationIntent(intent)) {
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            } else {
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

        flutterIntent.action = intent?.action
        flutterIntent.data = intent?.data
        intent?.extras?.let { flutterIntent.putExtras(it) }
        startActivity(flutterIntent)
    }
    /**
     * The Flutter activity attaches to the engine cached under this id, which must already be in
     * the cache.
     */
    private fun createFlutterIntent(): Intent {
        return FlutterFragmentActivity
            .withCachedEngine("albeto_flutter_engine_id")
            .build(this)

    }
}
