/*
 * Keeps a queue of recordings to download from the cloud and downloads them one at a time through
 * OkDownload. Callers add entities with addDownloadEntity or move one to the front with
 * setPriority. A polling coroutine starts on first use of the object and checks every three
 * seconds; when RecorderManager does not report Wi-Fi ready, the network is connected and nothing
 * is downloading, it passes the head of pendingList to startDownloadFile. That method rewrites the
 * local path's extension, stores it and enqueues an authorised task with a CloudDownloadListener.
 * The loop and setPriority take priorityMutex in turn, and UI state goes out as DeviceSyncEvent
 * posts and downloadCount.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.manager.RecorderManager
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import listener.CloudDownloadListener
import logging.AppLog
import network.CloudClient
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

object CloudDownloadManager {
    /**
     * The one task this manager has enqueued; startDownloadFile cancels it before building the
     * next one.
     */
    private var currentDownloadTask: DownloadTask? = null

    /**
     * The head (index 0) is the entity the loop downloads next; code that iterates the list wraps
     * the loop in synchronized(pendingList).
     */
    internal val pendingList: MutableList<RecordFileEntity> = Collections.synchronizedList(CopyOnWriteArrayList())

    /**
     * Key index mirroring pendingList for containsEntity; entries are added and removed alongside
     * the list.
     */
    internal val entityByKey = ConcurrentHashMap<String, RecordFileEntity>()
    /**
     * Assigned only inside Main-dispatcher blocks, since LiveData.value may only be set on the
     * main thread.
     */
    val downloadCount = MutableLiveData<Int>(0)

    /**
     * Set true just before startDownloadFile and set false by the loop's Wi-Fi and no-network
     * branches and by setPriority; while false, updateSyncData drops updates.
     */
    internal var isDownloading = false

    private var isPriorityUpdating = false

    /**
     * Shared by the polling loop and setPriority, so the queue cannot be reordered while the loop
     * is choosing its head.
     */
    private val priorityMutex = Mutex()

    /**
     * The polling loop starts the first time anything touches this object.
     */
    init {
        startDownloadDeviceFile()
    }

    /**
     * 以 "asynchronousRun-pool-" 加任务哈希值为协程名，在 IO 线程执行任务
     */
    private fun asynchronousRun(runnable: suspend () -> Unit) {
        val coroutineName = "asynchronousRun-pool-" + runnable.hashCode()
        GlobalScope.launch(CoroutineName(coroutineName) + Dispatchers.IO) {
            runnable()
        }
    }

    /**
     * Drops the request when nothing exists at filePath; otherwise marks the new instance as
     * present on disk and asks listeners to refresh.
     */
    fun saveRecorderFile(file: RecordFileEntity) {
        asynchronousRun {
            // 检查文件是否存在,不存在的话,不保存到数据库
            if (!FileUtils.isFileExists(file.filePath)) {
                AppLog.warn("未知错误，文件不存在，保存该实例不成功")
                return@asynchronousRun
            }
            val recordFileEntity = file.makeNew()
            recordFileEntity.isExisting = true //标记为文件已存在文件夹
            RecordFilesRepository.INSTANCE.updateIsExist(recordFileEntity, true)
            FlowEventBus.post("RefreshRecorderFiles", "")
        }
    }

    private suspend fun startDownloadFile(recordFileEntity: RecordFileEntity) {
        // Cancelling first keeps at most one task from this manager running; cancelAll also stops
        // any other task in OkDownload's shared dispatcher.
        currentDownloadTask?.cancel()
        currentDownloadTask = null

        // 下载开始前，取消下载调度器中已有的全部任务
        OkDownload.with().downloadDispatcher().cancelAll()

        val downloadUrl = CloudClient.baseUrl() + "file/download/" + recordFileEntity.cloudId
        // The extension comes from fullName's last dot, so "a.b.wav" gives "wav"; a name with no
        // dot gives "mp3".
        val ex = if (recordFileEntity.fullName.lastIndexOf(".") != -1) {
            recordFileEntity.fullName.substring(recordFileEntity.fullName.lastIndexOf(".") + 1)
        } else null ?: "mp3"

        // 原文件路径的后缀
        val oldFilePath = recordFileEntity.filePath
        var oriEx = ""
        // A dot before the last separator is not an extension: for "/rec.d/x" the dot index 4 is
        // below the separator index 6, so oriEx stays empty and the path is kept.
        if (!StringUtils.isSpace(oldFilePath)) {
            val lastDotIndex = oldFilePath.lastIndexOf('.')
            val lastSeparatorIndex = oldFilePath.lastIndexOf(File.separator)
            if (lastDotIndex != -1 && lastSeparatorIndex < lastDotIndex) {
                oriEx = oldFilePath.substring(lastDotIndex + 1)
            }
        }
        // Only the trailing oriEx of the path is replaced with ex; a path without one is kept. For
        // example, "/rec/x.opus" with ex "mp3" becomes "/rec/x.mp3".
        val filePath: String = if (oriEx.isEmpty()) recordFileEntity.filePath else recordFileEntity.filePath.removeSuffix(oriEx) + ex
        //更新实例对象的filePath为修改后地址，并保存到数据库
        recordFileEntity.filePath = filePath
        // The new path is saved in memory and in the repository before the task exists, so it
        // stays even if the download never starts.
        RecordFilesRepository.INSTANCE.updateFilePath(recordFileEntity, filePath)

        //获取访问令牌
        val ak = PreferencesUtil.getInstance().getString("accessToken_key")
        // The token is masked here so it never reaches the log.
        AppLog.info("下载地址:[$downloadUrl]\n下载路径:[$filePath]\n token:[***]\nfilename:[" + recordFileEntity.fileName + "]")
        val downloadBuilder = DownloadTask.Builder(downloadUrl, File(filePath))
        // Progress callbacks come at most once per second, over three connections, on a background
        // thread instead of the UI thread.
        downloadBuilder.setMinIntervalMillisCallbackProcess(1000)
        downloadBuilder.setConnectionCount(3)
        downloadBuilder.setAutoCallbackToUIThread(false)
        val authorization = "Bearer $ak"
        // 添加 Authorization 请求头
        downloadBuilder.addHeader("Authorization", authorization)
        currentDownloadTask = downloadBuilder.build()

        // The same SyncData object is attached to the entity and passed to the listener, so
        // setPriority's changes and the listener work on one instance.
        val syncData = SyncData(SyncType.START, recordFileEntity.key)
        recordFileEntity.syncData = syncData

        val lastProgress = Ref.LongRef()
        val startTime = Ref.LongRef()
        // enqueue returns at once; this method never clears isDownloading.
        currentDownloadTask?.enqueue(CloudDownloadListener(syncData, recordFileEntity, startTime, lastProgress, filePath))
    }

    /**
     * 删除指定实例的文件
     * @param entity 实例
     */
    fun deleteFiles(entity: RecordFileEntity) {
        FileUtils.delete(entity.filePath)
        FileUtils.delete(entity.opusPath)
        FileUtils.delete(entity.audioDbPath)
        // Clears the breakpoint record of whichever task is current, whichever entity it was built
        // for.
        currentDownloadTask?.let { OkDownload.with().breakpointStore().remove(it.id) }
    }

    /**
     * 更新实例的同步数据
     * @param syncData 实例的同步数据
     * @param type 同步类型
     * @param progress 当前的进度
     * @param speed 当前的速度
     */
    fun updateSyncData(
        syncData: SyncData,
        type: SyncType,
        progress: Int,
        speed: Double = 0.0
    ) {
        // Changes are made later on an IO coroutine, so the fields and the DeviceSyncEvent post
        // happen after this call returns.
        if (isDownloading) {
            asynchronousRun {
                syncData.speed = speed
                syncData.type = type //同步
                syncData.progress = progress
                FlowEventBus.post("DeviceSyncEvent", syncData)
            }
        }
    }

    /**
     * 添加待下载的文件实例
     * @param fileEntity 当前的实体
     */
    fun addDownloadEntity(fileEntity: RecordFileEntity) {
        //判断该实例是否已在待下载列表中
        var isContains = false
        // Matching is by key, so a different instance with the same key counts as already queued.
        synchronized(pendingList) {
            for (rawEntity in pendingList) {
                if (rawEntity.key == fileEntity.key) {
                    isContains = true
                    break
                }
            }
        }

        // A duplicate is never queued twice; its START state is posted again only when nothing is
        // downloading.
        if (isContains) {
            GlobalScope.launch(Dispatchers.Main) {
                if (!isDownloading) {
                    //更新同步数据状态
                    val syncData = SyncData(SyncType.START, fileEntity.key)
                    FlowEventBus.post("DeviceSyncEvent", syncData)
                }
            }
        } else {
            // 添加到列表
            pendingList.add(fileEntity)
            // The map holds the same instance as the list, keyed by key.
            entityByKey[fileEntity.key] = fileEntity

            GlobalScope.launch(Dispatchers.Main) {
                downloadCount.value = pendingList.size
                val syncData = SyncData(SyncType.START, fileEntity.key)
                FlowEventBus.post("DeviceSyncEvent", syncData)
            }
        }
    }

    fun cleanList() {
        // Cancels the task but leaves currentDownloadTask and isDownloading unchanged; the polling
        // loop's no-network branch clears isDownloading itself after calling this.
        GlobalScope.launch(Dispatchers.IO) {
            // 取消当前下载
            currentDownloadTask?.let { task ->
                task.cancel()
            }

            // 清空待下载列表
            entityByKey.clear()
            // Each queued entity gets an IDLE SyncData with zero values and is announced before
            // the list is emptied, so observers can reset their rows.
            pendingList.forEach {
                it.syncData = SyncData(SyncType.IDLE, it.key, 0.0, 0)
                FlowEventBus.post("DeviceSyncEvent", it.syncData)
            }
            pendingList.clear()
            withContext(Dispatchers.Main) {
                downloadCount.value = pendingList.size
            }
        }
    }

    /**
     * 當前實體是否在待下載列表
     */
    fun containsEntity(key: String): Boolean {
        // Checks the map rather than scanning pendingList.
        return entityByKey[key] != null
    }

    /**
     * 为单个文件添加同步优先级
     * @param fileEntity 当前的实体
     */
    fun setPriority(fileEntity: RecordFileEntity) {
        GlobalScope.launch(Dispatchers.IO) {
            // Returning from inside withLock still releases the mutex.
            priorityMutex.withLock {
            //遍历队列查找是否存在该实例
            var findElement: RecordFileEntity? = null
            synchronized(pendingList) {
                for (temp in pendingList) {
                    if (temp.key == fileEntity.key) {
                        findElement = temp
                        break
                    }
                }
            }

            // The list is indexed only after a match is found, so pendingList[0] always exists at
            // this point.
            if (findElement == null || findElement!!.key == pendingList[0].key) { //没找到该同步项或者已经在首位了
                AppLog.info("添加优先级失败，未找到该同步项/已在首位")
                return@launch
            }

            isPriorityUpdating = true

            // Stopping the running download clears isDownloading, so the next loop tick starts the
            // new head.
            if (isDownloading) {
                // 取消当前首位正在下载的任务
                currentDownloadTask?.cancel()
                currentDownloadTask = null
                isDownloading = false
            }

            //将首位状态重置为START
            val topEntity = pendingList[0]
            topEntity.syncData.fileKey = topEntity.key
            topEntity.syncData.speed = 0.0
            topEntity.syncData.type = SyncType.START
            FlowEventBus.post("DeviceSyncEvent", topEntity.syncData)
            pendingList.remove(findElement!!)

            // The caller's instance replaces the one found by key, so later SyncData changes go to
            // fileEntity.
            pendingList.add(0, fileEntity)
            //更改状态为SYNCING
            fileEntity.syncData = SyncData(SyncType.SYNCING, fileEntity.key)
            FlowEventBus.post("DeviceSyncEvent", fileEntity.syncData)

            AppLog.info("添加优先级完成")
            isPriorityUpdating = false
            }
        }
    }

    /**
     * 下载设备文件
     */
    fun startDownloadDeviceFile() {
        GlobalScope.launch(Dispatchers.IO) {
            // The first check waits three seconds, and each later check also waits three seconds.
            delay(3000)
            while (true) {
                priorityMutex.withLock {
                if (!isPriorityUpdating) {
                    // 判断设备是否是wifi连接
                    if (RecorderManager.getInstance().isWifiReady()) {
                        AppLog.info("设备WIFI连接中，不进行下载")
                        currentDownloadTask?.cancel()
                        isDownloading = false
                    } else if (!NetworkUtils.isConnected()) {
                        //判断是否网络连接没问题
                        AppLog.info("无网络连接")
                        // Losing the network empties the whole queue instead of pausing it.
                        cleanList()
                        isDownloading = false
                    } else if (!isDownloading) {
                        // 当前没有下载任务时，开始下载列表首位的文件
                        if (pendingList.size > 0) {
                            // 判断列表的第一个
                            val entity = pendingList[0]

                            // 判斷是否被徹底刪除
                            if (entity.deleteState != DeleteState.NONE.value) {
                                // Entities whose deleteState is not NONE are removed from both the
                                // list and the map without being downloaded.
                                AppLog.warn("录音已被彻底删除，跳过该文件的下载")
                                entityByKey.remove(entity.key)
                                pendingList.removeAt(0)
                            } else {
                                AppLog.info("存在待下载文件，开始下载")
                                // The flag is set before the task is enqueued so that
                                // updateSyncData already accepts the listener's first updates.
                                isDownloading = true
                                startDownloadFile(entity)
                            }
                        }
                    }
                }
                }
                delay(3000)
            }
        }
    }
}
