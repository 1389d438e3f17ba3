/*
 * Keeps the queue of recorder files being pulled from the device and publishes their state as
 * SyncData on FlowEventBus's "DeviceSyncEvent" channel and as a count in syncCountLiveData; the
 * entry at index 0 is the one in transfer. speedCheck wakes about once a second while syncing is
 * true. It turns transferredBytes into a speed, sums progress over activeFiles and, after ten
 * silent samples, hands the head to onSyncFail, which retries it at the tail or drops it.
 * deleteSyncEntity, cleanList and onSyncFail shrink the queue and, once it is empty, reset the
 * same flags and counters. The fields are plain object state touched from Default, IO and Main
 * coroutines, and LiveData values are set only inside Main blocks.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import com.blankj.utilcode.util.FileUtils
import logging.AppLog
import q1.ContinuationCallback
import device.DeviceFileService
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import bundle.BundleBuilder
import analytics.Analytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.RandomAccessFile
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.min

object DeviceSyncManager {

    init {
        // the queue's loop and its speed check, started once, when the sync is first used
        GlobalScope.launch(Dispatchers.Default) { pollSyncDeviceFile() }
        GlobalScope.launch(Dispatchers.Default) { speedCheck() }
    }

    // 删除正在同步或者排队同步的文件
    suspend fun deleteSyncEntity(fileEntity: RecordFileEntity) {
        // started stays true for the whole call, including up to 2 + 2 seconds spent waiting on
        // the device, and returns to false only at the end.
        started = true
        // 如果这个文件正在同步，先停止毁掉监听，然后再进行删除操作
        if(syncQueue.size>0){
            // The device is told to stop and delete only when the entity is the head and a
            // transfer is running; a queued file that has not started is only removed locally.
            if(fileEntity.key == syncQueue[0].key &&syncing){
                //停止同步
                if(RecorderManager.canStopSync(RecorderManager.currentDevice())){
                    // withTimeoutOrNull gives up after 2000 ms and returns null instead of
                    // throwing, so a pen that does not answer does not block removal of the queue
                    // entry.
                    withTimeoutOrNull(2000){
                        awaitRecorderStop()
                    }
                }
                //删除文件
                if(RecorderManager.canDeleteFile(RecorderManager.currentDevice())){
                    withTimeoutOrNull(2000){
                        DeviceFileService.deleteFile(fileEntity.sessionId, fileEntity.scene)
                    }
                }
            }
            // 从队列中移除实体
            synchronized(syncQueue) {
                // Matches by key rather than by object, so another RecordFileEntity for the same
                // recording still matches; only the first match is removed, and its pendingKeys
                // entry goes with it.
                for (i in 0..<syncQueue.size) {
                    if (syncQueue[i].key == fileEntity.key) {
                        pendingKeys.remove(fileEntity.key)
                        syncQueue.removeAt(i)
                        break
                    }
                }
            }
            // 发送一条同步进度为空闲的状态
            FlowEventBus.post(
                "DeviceSyncEvent",
                SyncData(SyncType.IDLE, fileKey = fileEntity.key)
            )
        }
        // Runs on Main because syncCountLiveData.value is set here; the emptiness check sees the
        // queue after the removal above, so deleting the last entry takes the reset branch.
        withContext(Dispatchers.Main) {
            if (syncQueue.isNotEmpty()) {
                synchronized(activeFiles) {
                    for (i in 0..<activeFiles.size) {
                        if (activeFiles[i].key == fileEntity.key) {
                            activeFiles.removeAt(i)
                            break
                        }
                    }
                }
            }else{
                // An empty queue ends the batch, so the transport counters read by
                // reportFinishStats start again from 0.
                activeFiles.clear()
                syncCompleted = false
                syncRunning = false
                bluetoothFileCount = 0
                wifiFileCount = 0
            }

            syncCountLiveData.value = syncQueue.size
        }
        started = false
    }

    // 保存文件
    suspend fun saveRecorderFile(
        file: RecordFileEntity,
        isWifi: Boolean
    ) {
        // Everything, including the device call, runs on IO; a missing local opus file ends the
        // call before anything is marked or deleted.
        withContext(Dispatchers.IO) {
            // 检查文件是否存在
            if (!FileUtils.isFileExists(file.opusPath)) {
                AppLog.d("未知错误，文件不存在，保存该实例不成功")
                return@withContext
            }
            // 设置 isExist 为 true
            file.isExisting = true
            // isExisting is set both on the object and in the repository; speedCheck counts an
            // existing file at its full fileSize.
            RecordFilesRepository.INSTANCE.updateIsExist(file,true)
            // Unlike withTimeoutOrNull, withTimeout throws TimeoutCancellationException after 2000
            // ms, so a device that does not answer ends this call with that exception and
            // RefreshRecorderFiles is not posted.
            withTimeout(2000) { // 设置2秒超时
                // 在外部调用删除文件的语句
                if (isWifi) {
                    DeviceFileService.deleteWifiFile(file.sessionId, file.scene)
                } else {
                    // The Bluetooth path suspends until ContinuationCallback resumes the
                    // continuation; with the DONT_DELETE_DEVICE_FILE preference set it resumes at
                    // once with true and the agent is never called.
                    suspendCancellableCoroutine { continuation ->
                        if (PreferencesUtil.getInstance().getBoolean("DONT_DELETE_DEVICE_FILE")) {
                            AppLog.d("不删除文件")
                            continuation.resume(true)
                            return@suspendCancellableCoroutine
                        }
                        TntManager.getInstance()
                            .bleAgent
                            .setTimeout(file.sessionId, { }, ContinuationCallback(continuation))
                    }
                }
            }
            withContext(Dispatchers.Main) {
                FlowEventBus.post("RefreshRecorderFiles", "")
            }
        }
    }


    /**
     * Only ever set to false in this object, together with syncRunning, whenever the queue
     * empties.
     */
    var syncCompleted = false

    var syncRunning = false

    // 蓝牙同步，WIFI同步文件数量
    var bluetoothFileCount = 0
    /**
     * Per-transport counts read by reportFinishStats and reset to 0 whenever the queue empties.
     */
    var wifiFileCount = 0

    // 同步队列
    val syncQueue: MutableList<RecordFileEntity> =
        Collections.synchronizedList(CopyOnWriteArrayList())

    /**
     * Keys of queued entities, removed with their entry in deleteSyncEntity and when onSyncFail
     * drops a file; cleanList posts an IDLE event for each key left before clearing the map.
     */
    val pendingKeys = ConcurrentHashMap<String, RecordFileEntity>()

    /**
     * Bytes gathered since the last sample; speedCheck reads it as one second's worth and sets it
     * back to 0 after each sample and on every pass while not syncing.
     */
    var transferredBytes = 0.0

    // 同步队列大小
    val syncCountLiveData = MutableLiveData<Int>(0)

    private var paused = false


    /**
     * True only while deleteSyncEntity(fileEntity) is running.
     */
    var started = false

    /**
     * Files whose sizes make up transferRatio; deleteSyncEntity removes them one at a time, and
     * every path that empties the queue clears the list.
     */
    var activeFiles: MutableList<RecordFileEntity> = Collections.synchronizedList(CopyOnWriteArrayList<RecordFileEntity>())
    /**
     * Bytes of the head file counted by the block scan in speedCheck, and the numerator of the
     * head's progress percentage.
     */
    var validBytes = 0L
    /**
     * Done bytes over total bytes across activeFiles, from 0 to 1; with no active files the float
     * division 0/0 gives NaN rather than an exception.
     */
    var transferRatio = 0f

    var syncing = false
    /**
     * Consecutive samples with zero speed; reaching 10 counts as a stall.
     */
    private var stallCount = 0


    /**
     * Only publishes: it posts the current queue size and replaces the entity's syncData with a
     * START state; syncQueue and pendingKeys are not changed here.
     */
    suspend fun addSyncEntity(fileEntity: RecordFileEntity) {
        withContext(Dispatchers.Main) {
            syncCountLiveData.value = syncQueue.size
            fileEntity.syncData = SyncData(SyncType.START, fileEntity.key)
            FlowEventBus.post("DeviceSyncEvent", fileEntity.syncData)
        }
    }
    suspend fun deleteSyncEntity(): Boolean {

        return DeviceFileService.requestDelete()
    }

    /** Stops the pen's transfer of the file at the head of the queue; true when the pen stopped. */
    suspend fun awaitRecorderStop(): Boolean = DeviceFileService.stopSync()
    suspend fun speedCheck() {
        while (true) {
            // Each pass waits at least one second, so transferredBytes / 1024 is read as KB per
            // second; for example, 51200 bytes in one pass gives 50.00 K/s.
            if (syncing) {
                val bytes = transferredBytes
                val speed = bytes / 1024.0
                AppLog.log("本次块大小: $bytes")
                AppLog.log("传输速度: %.2f K/s".format(speed))

                // The all-zero test below compares against a fixed ByteArray(80), so it relies on
                // this staying 80.
                val head = 80L  // 分块大小（字节）

                // 1) 遍历累加活动文件
                var totalBytesAll = 0L
                var doneBytesAll = 0L
                // deleteSyncEntity's removal loop takes the same lock, so the sums never see a
                // half-finished removal.
                synchronized(activeFiles) {
                    for (f in activeFiles) {
                        totalBytesAll += f.fileSize
                        if (f.isExisting) {
                            // 已存在：按整段大小计入
                            doneBytesAll += f.fileSize
                        } else if (syncQueue.isNotEmpty() && syncQueue[0].key == f.key) {
                            // Only the head is scanned on disk; any other file that does not exist
                            // yet adds to the total but adds nothing to the done bytes.
                            val path = f.opusPath

                            // 按块读取文件，统计含非零数据的块
                            fun headChecksumNonZeroAwareFast(path: String, head: Long): Long {
                                // Reads the local file 80 bytes at a time and adds a full 80 for
                                // each block holding any non-zero byte, so zero-filled gaps count
                                // as not received; e.g. a 400-byte file whose second and fifth
                                // blocks are all zero gives 3 × 80 = 240.
                                var accounted = 0L
                                try {
                                    FileUtils.createOrExistsDir(File(path).parent)
                                    val raf = RandomAccessFile(path, "r")
                                    val size = raf.length()
                                    var pos = 0L
                                    while (pos < size) {
                                        val toRead = min(size - pos, head).toInt()
                                        val block = ByteArray(toRead)
                                        raf.seek(pos)
                                        raf.read(block)
                                        // 只要该块“含非零”，就整块计入
                                        val allZero = block.contentEquals(ByteArray(80))
                                        if (!allZero) accounted += head
                                        pos += toRead
                                    }
                                    raf.close()
                                } catch (e: Exception) {
                                    // Any I/O error, including a missing file, ends the scan and
                                    // returns the bytes counted so far, which is 0 if opening the
                                    // file failed.
                                    e.printStackTrace()
                                }

                                return accounted
                            }

                            val headBytes = headChecksumNonZeroAwareFast(path, head)
                            validBytes = headBytes
                            doneBytesAll += headBytes
                        }
                    }
                }

                transferRatio = doneBytesAll / (totalBytesAll * 1.0f)
                if (speed <= 0) {
                    stallCount++
                } else {
                    stallCount = 0
                }
                // About ten seconds without a byte ends the transfer: syncing turns false so later
                // passes take the idle branch, and the head goes to onSyncFail.
                if (stallCount >= 10) {
                    // 连续 10 次速度为 0，执行超时逻辑
                    syncing = false
                    stallCount = 0
                    if (syncQueue.size <= 0) {

                    } else {
                        val entity0 = syncQueue[0]

                        onSyncFail(entity0, entity0.syncData)
                    }
                    // continue skips the one-second delay, but the next pass finds syncing false
                    // and waits in the idle branch.
                    continue
                } else {
                    if (syncQueue.size <= 0) {

                        // Clearing the counter even with an empty queue keeps leftover bytes from
                        // showing up as speed later.
                        transferredBytes = 0.0
                        delay(1000)
                        continue
                    }
                    val fileEntity = syncQueue[0]
                    val syncData = fileEntity.syncData
                    syncData.speed = speed
                    syncData.type = SyncType.SYNCING
                    // Percent for the head only: validBytes 40000 of fileSize 160000 gives 25;
                    // validBytes keeps its last value when this pass did not scan the head.
                    val p = (validBytes / (fileEntity.fileSize * 1.0f) * 100).toInt()
                    syncData.progress = p
                    FlowEventBus.post("DeviceSyncEvent", fileEntity.syncData)


                    // Reset after publishing, so the next sample covers only the next second.
                    transferredBytes = 0.0
                }

            } else {
                transferredBytes = 0.0
            }

            delay(1000)
        }


    }

    // 按同步文件数量上报统计
    fun reportFinishStats(){
        // Each transport logs at most one event, bucketed as 1, 2, 3, 4, 5, 6 to 10 and above 10;
        // e.g. 7 Bluetooth files log the 10files event, and a count of 0 logs nothing.
        if (bluetoothFileCount <= 0) {
        } else if (bluetoothFileCount <= 1) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_bluetooth_finish_1files", BundleBuilder(7).bundle as Bundle)
        } else if (bluetoothFileCount <= 2) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_bluetooth_finish_2files", BundleBuilder(7).bundle as Bundle)
        } else if (bluetoothFileCount <= 3) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_bluetooth_finish_3files", BundleBuilder(7).bundle as Bundle)
        } else if (bluetoothFileCount <= 4) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_bluetooth_finish_4files", BundleBuilder(7).bundle as Bundle)
        } else if (bluetoothFileCount <= 5) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_bluetooth_finish_5files", BundleBuilder(7).bundle as Bundle)
        } else if (bluetoothFileCount <= 10) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_bluetooth_finish_10files", BundleBuilder(7).bundle as Bundle)
        } else {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_bluetooth_finish_over10files", BundleBuilder(7).bundle as Bundle)
        }
        if (wifiFileCount <= 0) {
        } else if (wifiFileCount <= 1) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_wifi_finish_1files", BundleBuilder(7).bundle as Bundle)
        } else if (wifiFileCount <= 2) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_wifi_finish_2files", BundleBuilder(7).bundle as Bundle)
        } else if (wifiFileCount <= 3) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_wifi_finish_3files", BundleBuilder(7).bundle as Bundle)
        } else if (wifiFileCount <= 4) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_wifi_finish_4files", BundleBuilder(7).bundle as Bundle)
        } else if (wifiFileCount <= 5) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_wifi_finish_5files", BundleBuilder(7).bundle as Bundle)
        } else if (wifiFileCount <= 10) {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_wifi_finish_10files", BundleBuilder(7).bundle as Bundle)
        } else {
            Analytics.firebaseAnalytics.logEvent("sync_files_by_wifi_finish_over_10files", BundleBuilder(7).bundle as Bundle)
        }
    }
    /** Stops the pen's transfer in progress (command 30) and empties the queue. */
    fun stopAutoSync() {
        // The stop request runs in the background and is not awaited, so the queue is emptied
        // without waiting for the pen's answer.
        if (syncing) GlobalScope.launch(Dispatchers.IO) { awaitRecorderStop() }
        cleanList()
    }

    fun cleanList() {
        // Does nothing when the queue is already empty, leaving any pendingKeys unannounced;
        // otherwise the reset runs on Main after this returns.
        if (syncQueue.isNotEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                syncQueue.clear()
                activeFiles.clear()
                syncCompleted = false
                syncRunning = false
                bluetoothFileCount = 0
                wifiFileCount = 0
                syncCountLiveData.value = syncQueue.size
                for ((key, _) in pendingKeys) {
                    val syncData = SyncData(SyncType.IDLE, key)
                    FlowEventBus.post("DeviceSyncEvent", syncData)
                }
                pendingKeys.clear()
            }
        }
    }

    /**
     * Acts on the queue head rather than on the entity argument; speedCheck passes the head, so
     * the two match there. The local opus file is deleted in both branches.
     */
    suspend fun onSyncFail(entity: RecordFileEntity, syncData: SyncData) {
        FileUtils.delete(entity.opusPath)
        // syncFailCount is checked before it is increased at the end: counts 0 to 4 move the head
        // to the tail, so a file is requeued after each of its first five failures and dropped on
        // the sixth; with one entry, moving it leaves it at the head.
        if (entity.syncFailCount < 5) {
            if (syncQueue.size > 0) {
                val entity = syncQueue[0]

                syncQueue.removeAt(0)
                syncQueue.add(entity)
            }
        } else {
            if (syncQueue.size > 0) {
                val entity = syncQueue[0]
                pendingKeys.remove(entity.key) // 失败也清掉 pending
                syncQueue.removeAt(0)
            }

        }
        // An empty queue ends the batch: the counters are reset and SyncFinished is posted before
        // the failed file's own IDLE event.
        if (syncQueue.isEmpty()) {
            activeFiles.clear()
            syncCompleted = false
            syncRunning=false
            DeviceSyncManager.bluetoothFileCount=0
            DeviceSyncManager.wifiFileCount=0
            FlowEventBus.post("SyncFinished", "") // 所有文件处理完毕
        }
        entity.syncFailCount++
        syncData.fileKey = entity.key
        // A progress of -1 marks the failure, apart from the 0 to 100 values speedCheck posts.
        syncData.progress = -1
        syncData.speed = 0.0
        syncData.type = SyncType.IDLE
        FlowEventBus.post("DeviceSyncEvent", syncData)

    }
}
