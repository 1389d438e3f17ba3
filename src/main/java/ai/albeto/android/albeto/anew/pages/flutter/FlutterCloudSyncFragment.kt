/*
 * Hosts the cloud-sync settings page on a cached Flutter engine and answers that page's requests
 * over a platform channel using preferences, the record-file database and the file system. The
 * engine hook builds the two channels before onCreate wires their handlers and asks the Dart side
 * to open the settings route. onDestroy unhooks the settings handler and may start a cloud sync.
 * Each suspend method takes a channel result and answers it once, with JSON, a boolean or an
 * error. clearStorage frees local copies of recordings that are already in the cloud, and
 * deleteCloudFiles removes the cloud copies while keeping any recording that still exists locally.
 */
package ai.albeto.android.albeto.anew.pages.flutter

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.ClearStorageResult
import ai.albeto.android.albeto.anew.api.bean.CloudSettingData
import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.manager.sync.CloudUploadManager
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.content.Context
import android.os.Bundle
import cloudsetting.CloudSettingChannelHandler
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import io.flutter.embedding.android.FlutterEngineConfigurator
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.File
import ai.albeto.android.albeto.common.util.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import navigation.MainChannelHandler
import app.storage.AppStorageLocator

/**
 * Handlers can run after this fragment is gone, because the engine and the main channel's handler
 * outlive it.
 */
class FlutterCloudSyncFragment: FlutterFragment() {

    private val cloudSettingChannelName = "albeto.flutter/cloudsetting"
    private lateinit var methodChannel: MethodChannel
    private lateinit var mainMethodChannel: MethodChannel
    /**
     * Must be assigned from outside before deleteCloudFiles runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fileRepository: FileRepository
    /**
     * Read only when the fragment is destroyed, from a background coroutine, to decide whether to
     * start a cloud sync.
     */
    var pendingCloudUpload = false

    /**
     * The Flutter host delegate calls this while attaching, before onCreate, so both lateinit
     * channels are set by the time onCreate uses them.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        (activity as? FlutterEngineConfigurator)?.configureFlutterEngine(flutterEngine)
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, cloudSettingChannelName)
        mainMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "albeto.flutter/main")
    }

    override fun shouldAttachEngineToActivity() = false

    /**
     * An engine must already be in FlutterEngineCache under this id when the fragment attaches,
     * because this fragment never creates its own.
     */
    override fun getCachedEngineId() = "albeto_flutter_engine_id"

    /**
     * The cached engine outlives this fragment, so the channels stay bound to it after onDestroy,
     * which clears the cloud settings handler that holds this fragment.
     */
    override fun shouldDestroyEngineWithHost() = false

    override fun onAttach(context: Context) {
        // This replaces any arguments the fragment had. It must be set before super.onAttach,
        // because the base fragment reads its arguments while attaching.
        arguments = Bundle().apply {
            putBoolean("should_automatically_handle_on_back_pressed", true)
        }
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(requireActivity(), resources.getColor(R.color.ck_e4e7ec))
        // Settings requests from Dart go to a handler that holds this fragment. onDestroy clears
        // it so the engine does not keep the fragment alive.
        methodChannel.setMethodCallHandler(CloudSettingChannelHandler(this))
        // The engine is shared, so Dart is told to switch its current route to the cloud-setting
        // page each time this fragment is created.
        mainMethodChannel.invokeMethod("navigate", "/me/cloudsetting", null)
        mainMethodChannel.setMethodCallHandler(MainChannelHandler)
    }

    /**
     * Needs no result from another call. Preferences, the storage size and the cloud record check
     * are all read on the caller's dispatcher, and only the reply moves to Main.
     */
    suspend fun loadCloudSetting(result: MethodChannel.Result) {
        val syncThisAlbetoApp = PreferencesUtil.getInstance().getBoolean("cloud_sync_switch")
        val syncOnWifiOnly = PreferencesUtil.getInstance().getBoolean("sync_wifi_only_switch")
        val optimizeAlbetoAppStorage = PreferencesUtil.getInstance().getBoolean("OPTIMIZE_ALBETO_APP_STORAGE")

        // Double-checked creation of the shared storage locator. The second null check inside the
        // lock stops two callers from each creating one.
        if (AppStorageLocator.instance == null) {
            synchronized(AppStorageLocator::class.java) {
                if (AppStorageLocator.instance == null) {
                    AppStorageLocator.instance = AppStorageLocator()
                }
            }
        }
        val appStorage = AppStorageLocator.instance!!
        // The recordings' size is the length of the whole storage directory, not a sum over
        // database rows.
        val recordingFilesSize =
            FileUtils.getLength(appStorage.storagePath)
        // True when the user has at least one record with a cloud copy. It tells the page whether
        // there is anything to delete remotely.
        val hasCloudFile = RecordFilesRepository.INSTANCE.loadAllCloudRecordFilesByUser().isNotEmpty()

        AppLog.log("sync_this_albeto_app:[$syncThisAlbetoApp] sync_on_wifi_only:[$syncOnWifiOnly] optimize_albeto_app_storage:[$optimizeAlbetoAppStorage] recording_files_size:[$recordingFilesSize]")

        // Flutter expects channel replies on the platform (main) thread, so the JSON is sent from
        // Main.
        withContext(Dispatchers.Main) {
            result.success(
                JsonUtils.toJson(
                    CloudSettingData(
                        syncThisAlbetoApp,
                        syncOnWifiOnly,
                        optimizeAlbetoAppStorage,
                        recordingFilesSize,
                        hasCloudFile
                    )
                )
            )
        }
    }

    suspend fun clearStorage(result: MethodChannel.Result) {
        // The upload manager's syncing flag stays set while files are removed and is cleared only
        // after the IO block returns.
        CloudUploadManager.syncing = true
        var totalClear = 0
        var clearSize = 0L
        var totalLocalOnly = 0
        val cleared = withContext(Dispatchers.IO) {
            // Holds the absolute paths of local-only recordings, so the sweep of the directory
            // below leaves them alone.
            val keptPaths = HashSet<String>()
            val all = RecordFilesRepository.INSTANCE.loadAllRecordFilesByUser()
            for (entity in all) {
                when {
                    // Records marked GONE have their files removed and their bytes added to
                    // clearSize, but they add to neither counter and their rows are left
                    // unchanged.
                    entity.deleteState == DeleteState.GONE.value -> {
                        clearSize += FileUtils.getLength(entity.filePath) + FileUtils.getLength(entity.audioDbPath)
                        FileUtils.delete(entity.filePath)
                        FileUtils.delete(entity.opusPath)
                        FileUtils.delete(entity.audioDbPath)
                    }
                    // Records that are not GONE and no longer exist locally fall through to the
                    // empty branch and are skipped.
                    entity.isExisting -> {
                        if (!entity.cloudId.isNullOrBlank()) {
                            totalClear++
                            clearSize += FileUtils.getLength(entity.filePath) + FileUtils.getLength(entity.audioDbPath)
                            // A cloud-backed recording is marked as not existing before its files
                            // are deleted, so its row stays as a cloud-only entry.
                            RecordFilesRepository.INSTANCE.updateIsExist(entity, false)
                            FileUtils.delete(entity.filePath)
                            FileUtils.delete(entity.opusPath)
                            FileUtils.delete(entity.audioDbPath)
                        } else {
                            // A recording with a null or blank cloudId has no other copy, so it is
                            // counted and its paths are kept. Paths that yield no File are not
                            // recorded.
                            totalLocalOnly++
                            listOf(entity.filePath, entity.opusPath, entity.audioDbPath).forEach { path ->
                                FileUtils.getFileByPath(path)?.absolutePath?.let { keptPaths.add(it) }
                            }
                        }
                    }
                    else -> {}
                }
            }
            if (AppStorageLocator.instance == null) {
                synchronized(AppStorageLocator::class.java) {
                    if (AppStorageLocator.instance == null) {
                        AppStorageLocator.instance = AppStorageLocator()
                    }
                }
            }
            val appStorage = AppStorageLocator.instance!!
            val storagePath = appStorage.storagePath
            // The directory size is read before and after emptying, so clearSize gains only what
            // was removed from inside.
            clearSize += FileUtils.getLength(storagePath)
            // Empty the storage directory, apart from local-only recordings, while keeping the directory itself
            val storageDir = FileUtils.getFileByPath(storagePath)
            // The block's result is true when the directory is missing or was fully swept. It is
            // false when the path gives no File, is not a directory, or a delete fails.
            if (storageDir != null) {
                if (!storageDir.exists()) {
                    return@withContext true
                }
                if (storageDir.isDirectory) {
                    val files = storageDir.listFiles()
                    if (files != null && files.isNotEmpty()) {
                        for (file in files) {
                            // Only top-level entries are examined. For example, if /s/rec/a.wav is
                            // kept, the entry /s/rec matches through the separator prefix, so that
                            // whole subdirectory and everything else in it survive.
                            if (keptPaths.any { it == file.absolutePath || it.startsWith(file.absolutePath + File.separator) }) {
                                continue
                            }
                            if (file.isFile) {
                                if (!file.delete()) {
                                    return@withContext false
                                }
                            } else if (file.isDirectory && !FileUtils.delete(file)) {
                                return@withContext false
                            }
                        }
                    }
                    // For example, 3 MB removed in the loop, a 10 MB directory before the sweep
                    // and 2 MB of local-only files after it gives clearSize = 3 + 10 − 2 = 11 MB.
                    clearSize -= FileUtils.getLength(storagePath)
                    return@withContext true
                }
            }
            false
        }
        CloudUploadManager.syncing = false
        // On failure only an error is sent, so the counts gathered so far are discarded. Files
        // already deleted stay deleted.
        if (!cleared) {
            result.error("clear_storage_failed", "Storage directory could not be emptied", "")
            return
        }
        result.success(
            JsonUtils.toJson(
                ClearStorageResult(
                    totalClear,
                    clearSize,
                    totalLocalOnly
                )
            )
        )
    }

    /**
     * Gathers every cloud record's id, which may be null, and asks the server to delete them in
     * one request. The local database is changed only when that request succeeds.
     */
    suspend fun deleteCloudFiles(result: MethodChannel.Result) {
        val response = withContext(Dispatchers.IO) {
            val recordFileIds = ArrayList<String?>()
            CloudUploadManager.cleanList()
            val cloudRecordFiles = RecordFilesRepository.INSTANCE.loadAllCloudRecordFilesByUser()
            for (recordFile in cloudRecordFiles) {
                recordFileIds.add(recordFile.cloudId)
            }
            val deleteResponse = fileRepository.deleteFileListById(recordFileIds)
            // A recording still on the device loses its cloud link (an empty cloudId, version 0
            // and no transcript flag) and becomes local-only. One that exists only in the cloud
            // loses its row and any leftover files.
            if (deleteResponse.isSuccess()) for (recordFile in cloudRecordFiles) {
                if (recordFile.isExisting) {
                    RecordFilesRepository.INSTANCE.updateCloudId(recordFile, "")
                    RecordFilesRepository.INSTANCE.updateVersion(recordFile, 0L)
                    RecordFilesRepository.INSTANCE.updateHasTransFile(recordFile, false)
                } else {
                    RecordFilesRepository.INSTANCE.deleteRecordFiles(arrayOf(recordFile))
                    FileUtils.delete(recordFile.filePath)
                    FileUtils.delete(recordFile.opusPath)
                    FileUtils.delete(recordFile.audioDbPath)
                }
            }
            deleteResponse
        }
        if (response.isSuccess()) {
            result.success(true)
        } else {
            // The server's status and message become the Flutter error code and message.
            result.error("${response.status}", "${response.msg}", "")
        }
    }

    /**
     * Answers true as soon as one cloud record is not present locally. An empty cloud list answers
     * false.
     */
    suspend fun checkHasNotDownloadFile(result: MethodChannel.Result) {
        val hasNotDownload = withContext(Dispatchers.IO) {
            val allCloud = RecordFilesRepository.INSTANCE.loadAllCloudRecordFilesByUser()
            // This local result shadows the channel parameter only inside the IO block. The reply
            // below uses the parameter.
            var result = false
            for (entity in allCloud) {
                if (!entity.isExisting) {
                    result = true
                    break
                }
            }
            result
        }
        result.success(hasNotDownload)
    }

    override fun onDestroy() {
        BarUtils.setStatusBarColor(requireActivity(), resources.getColor(R.color.white))
        // Only the settings handler is cleared. The main channel keeps its handler, which does not
        // reference this fragment.
        methodChannel.setMethodCallHandler(null)
        // GlobalScope lets the sync check outlive the fragment. The flag is read when the
        // coroutine runs, not when onDestroy starts it.
        GlobalScope.launch(Dispatchers.IO) {
            if (pendingCloudUpload) {
                CloudUploadManager.checkCloudSync()
            }
        }
        super.onDestroy()
    }
}
