package cloudsetting

import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.pages.flutter.FlutterCloudSyncFragment
import ai.albeto.android.albeto.common.util.PreferencesUtil
import androidx.lifecycle.lifecycleScope
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch
import logging.AppLog
import network.CloudClient

/**
 * The cloud settings page's calls on "albeto.flutter/cloudsetting". The bodies are the
 * fragment's; each runs in the fragment's scope, on the main thread, where they reply.
 */
class CloudSettingChannelHandler(private val fragment: FlutterCloudSyncFragment) : MethodChannel.MethodCallHandler {

    init {
        fragment.fileRepository = FileRepository(CloudClient.api)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        AppLog.info("cloudsetting channel: ${call.method}")
        when (call.method) {
            LOAD_CLOUD_SETTING -> launch(result) { fragment.loadCloudSetting(result) }
            SET_CLOUD_SETTING -> setCloudSetting(call, result)
            CLEAR_STORAGE -> launch(result) { fragment.clearStorage(result) }
            DELETE_CLOUD_FILES -> launch(result) { fragment.deleteCloudFiles(result) }
            CHECK_HAS_NOT_DOWNLOAD_FILE -> launch(result) { fragment.checkHasNotDownloadFile(result) }
            else -> result.notImplemented()
        }
    }

    /**
     * The page's switches, under the names loadCloudSetting answers with, kept where the sync
     * reads them; a change makes the fragment check the cloud sync when it closes.
     */
    private fun setCloudSetting(call: MethodCall, result: MethodChannel.Result) {
        for ((arg, key) in SETTING_KEYS) {
            val value = call.argument<Boolean>(arg) ?: continue
            PreferencesUtil.getInstance().putBoolean(key, value)
            fragment.pendingCloudUpload = true
        }
        result.success(true)
    }

    private fun launch(result: MethodChannel.Result, body: suspend () -> Unit) {
        fragment.lifecycleScope.launch {
            try {
                body()
            } catch (e: Exception) {
                AppLog.error(e, "cloudsetting channel")
                result.error("-1", e.toString(), null)
            }
        }
    }

    companion object {
        const val LOAD_CLOUD_SETTING = "loadCloudSetting"
        const val SET_CLOUD_SETTING = "setCloudSetting"
        const val CLEAR_STORAGE = "clearStorage"
        const val DELETE_CLOUD_FILES = "deleteCloudFiles"
        const val CHECK_HAS_NOT_DOWNLOAD_FILE = "checkHasNotDownloadFile"

        /** setCloudSetting's arguments (CloudSettingData's names) and the settings they write. */
        private val SETTING_KEYS = listOf(
            "sync_this_albeto_app" to "cloud_sync_switch",
            "sync_on_wifi_only" to "sync_wifi_only_switch",
            "optimize_albeto_app_storage" to "OPTIMIZE_ALBETO_APP_STORAGE"
        )
    }
}
