package listener

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.manager.sync.CloudDownloadManager
import ai.albeto.android.albeto.anew.manager.sync.SyncData
import ai.albeto.android.albeto.anew.manager.sync.SyncType
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog
import kotlin.jvm.internal.Ref

/**
 * Follows the download of one record's audio for CloudDownloadManager: reports start, progress
 * (percent and bytes per second) and the end on the record's [syncData]; a finished download
 * marks the record's audio as present, and every end but a cancel (the manager cancels when it
 * reorders or pauses the queue) takes the record off the head of the queue.
 */
class CloudDownloadListener(
    private val syncData: SyncData,
    private val entity: RecordFileEntity,
    private val startTime: Ref.LongRef,
    private val lastProgress: Ref.LongRef,
    private val filePath: String
) : DownloadListener1() {

    override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
        startTime.element = System.currentTimeMillis()
        lastProgress.element = 0
        CloudDownloadManager.updateSyncData(syncData, SyncType.START, 0)
    }

    override fun retry(task: DownloadTask, cause: com.liulishuo.okdownload.core.cause.ResumeFailedCause) {}

    override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {}

    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        val now = System.currentTimeMillis()
        val seconds = (now - startTime.element).coerceAtLeast(1) / 1000.0
        val speed = (currentOffset - lastProgress.element) / seconds
        startTime.element = now
        lastProgress.element = currentOffset
        val percent = if (totalLength > 0) (currentOffset * 100 / totalLength).toInt() else 0
        CloudDownloadManager.updateSyncData(syncData, SyncType.SYNCING, percent, speed)
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
        if (cause == EndCause.CANCELED) return
        if (cause == EndCause.COMPLETED) {
            entity.filePath = filePath
            CloudDownloadManager.saveRecorderFile(entity)
            CloudDownloadManager.updateSyncData(syncData, SyncType.FINISH, 100)
        } else {
            AppLog.warn("下载失败:[${entity.key}] [$cause] [$realCause]")
            CloudDownloadManager.updateSyncData(syncData, SyncType.IDLE, 0)
        }
        CloudDownloadManager.entityByKey.remove(entity.key)
        CloudDownloadManager.pendingList.removeAll { it.key == entity.key }
        GlobalScope.launch(Dispatchers.Main) {
            CloudDownloadManager.downloadCount.value = CloudDownloadManager.pendingList.size
        }
        CloudDownloadManager.isDownloading = false
    }
}
