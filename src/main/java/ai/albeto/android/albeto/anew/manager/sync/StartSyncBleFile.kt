/*
 * Repairs a recording file on disk by fetching only its all-zero regions from the device over BLE,
 * then verifies it and closes out the queue. The file is resized to its expected length and
 * scanned in 80-byte chunks. Each blank run is requested in turn, and the received bytes are
 * written back at their offsets. A GlobalScope coroutine then recounts the data and either saves
 * the file or reports failure. On Main it publishes FINISH, and once the queue is empty it resets
 * the manager's counters.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.util.manager.TntManager
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.io.RandomAccessFile
import java.util.Arrays
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.AppLog
import sync.FileSyncListener

/**
 * 开始同步文件
 *
 */
internal suspend fun DeviceSyncManager.startSyncBleFile(syncingFile: RecordFileEntity) {
  AppLog.d("准备同步 $syncingFile")
  val syncData = SyncData(SyncType.SYNCING, syncingFile.key)
  // Setting the length first makes the scan below cover exactly fileSize bytes; a shorter file is
  // zero-padded, so its missing tail shows up as a blank range.
  removeTailEmptyData(syncingFile.opusPath, syncingFile.fileSize)
  AppLog.d("重设opus文件大小 --> [${syncingFile.fileSize}]")
  //步骤一：找出空白数据的位置
  val blankList = findBlankListRanges(syncingFile.opusPath)
  AppLog.d("找出空白数据的位置 --> [$blankList]")
  //步骤二：补充空白数据，以整个文件的80大小为一个计量单位来减即可
  val blankTotalSize = getValidDataSize(syncingFile.opusPath)
  AppLog.d("开始补充空白数据 --> [$blankTotalSize]")
  for ((start, end) in blankList) {
    val sessionId = syncingFile.sessionId
    val opusPath = syncingFile.opusPath
    val fileSize = syncingFile.fileSize
    // Each range is fetched one at a time: the loop suspends until the third syncFile callback
    // resumes it.
    suspendCancellableCoroutine<Unit> { continuation ->
      val callback = object : FileSyncListener {
      override fun onError(code: Int) { }
      // 把收到的数据写回opus文件对应位置
      override fun onData(data: ByteArray, offset: Long) {
        DeviceSyncManager.transferredBytes += data.size
        try {
          val file = RandomAccessFile(opusPath, "rw")
          // Bytes that would run past fileSize are dropped, though they are still added to
          // transferredBytes.
          if (offset + data.size <= fileSize) {
            file.seek(offset)
            file.write(data)
          }
          file.close()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      }
      TntManager.getInstance().bleAgent
          .syncFile(sessionId, start, end, { }, { }, {
            continuation.resume(Unit)
          }, callback)
    }
  }
  AppLog.d("补充空白数据结束  --> [${getValidDataSize(syncingFile.opusPath)}]")

  // This coroutine is launched without being awaited, so startSyncBleFile returns before
  // verification and queue updates finish.
  GlobalScope.launch(Dispatchers.Main) {
    withContext(Dispatchers.IO) {
      val currentBlankTotalSize = getValidDataSize(syncingFile.opusPath)
      val result = currentBlankTotalSize == syncingFile.fileSize
      AppLog.d("校验 result:[$result]")
      if (result) {//校验结果成功
        // On success, the head of the queue is removed along with its key in pendingKeys; it is
        // not looked up by key.
        if (DeviceSyncManager.syncQueue.size > 0) {
          DeviceSyncManager.pendingKeys.remove(DeviceSyncManager.syncQueue[0].key)
          DeviceSyncManager.syncQueue.removeAt(0)
        }
        DeviceSyncManager.bluetoothFileCount++
        DeviceSyncManager.saveRecorderFile(syncingFile, false)
      } else {//校验结果失败
        DeviceSyncManager.onSyncFail(syncingFile, syncData)
      }
    }
    // This runs back on Main after withContext, so the LiveData is set directly.
    DeviceSyncManager.syncCountLiveData.value = DeviceSyncManager.syncQueue.size
    syncData.type = SyncType.FINISH
    FlowEventBus.post("DeviceSyncEvent", syncData)
    DeviceSyncManager.syncing = false
    if (DeviceSyncManager.syncQueue.size > 0) {
      AppLog.d("收尾结束，还剩:[${DeviceSyncManager.syncQueue.size}]")
    } else {
      FlowEventBus.post("SyncFinished", "")
      DeviceSyncManager.reportFinishStats()
      DeviceSyncManager.activeFiles.clear()
      DeviceSyncManager.syncCompleted = false
      DeviceSyncManager.syncRunning = false
      DeviceSyncManager.bluetoothFileCount = 0
      DeviceSyncManager.wifiFileCount = 0
      AppLog.d("收尾结束，还剩:[${DeviceSyncManager.syncQueue.size}]")
    }
  }
}

// 把opus文件长度重设为文件应有的大小
private fun removeTailEmptyData(path: String, fileSize: Long) {
  try {
    FileUtils.createOrExistsDir(File(path).parent)
    val file = RandomAccessFile(path, "rw")
    file.setLength(fileSize)
    file.close()
  } catch (e: Exception) {
    AppLog.d("removeTailEmptyData出错:[$e]")
  }
}

// 以80字节为单位，找出全为0的数据区间 [开始, 结束)
private fun findBlankListRanges(path: String): List<Pair<Long, Long>> {
  val list = ArrayList<Pair<Long, Long>>()
  try {
    FileUtils.createOrExistsDir(File(path).parent)
    val file = RandomAccessFile(path, "r")
    val length = file.length()
    var blankStart = -1L
    var offset = 0L
    while (offset < length) {
      val size = (length - offset).coerceAtMost(80L).toInt()
      val bytes = ByteArray(size)
      file.seek(offset)
      file.read(bytes)
      // A final chunk shorter than 80 bytes never equals the 80-byte zero array, so it is never
      // part of a blank range. For example, a 200-byte file with zeros in bytes 0 to 160 gives one
      // range, (0, 160).
      if (Arrays.equals(bytes, ByteArray(80))) {
        if (blankStart == -1L) {
          blankStart = offset
        }
      } else if (blankStart != -1L) {
        list.add(Pair(blankStart, offset))
        blankStart = -1L
      }
      offset += size
    }
    // This closes a blank run that reaches the end of the file.
    if (blankStart != -1L) {
      list.add(Pair(blankStart, length))
    }
    file.close()
  } catch (e: Exception) {
    e.printStackTrace()
  }
  return list
}

// 以80字节为单位，统计非空白数据的大小
private fun getValidDataSize(path: String): Long {
  var validSize = 0L
  try {
    FileUtils.createOrExistsDir(File(path).parent)
    val file = RandomAccessFile(path, "r")
    val length = file.length()
    var offset = 0L
    while (offset < length) {
      val size = (length - offset).coerceAtMost(80L).toInt()
      val bytes = ByteArray(size)
      file.seek(offset)
      file.read(bytes)
      // A full 80 is added for each nonzero chunk, including a shorter final one; for example, a
      // 160-byte file with one zero chunk gives 80.
      if (!Arrays.equals(bytes, ByteArray(80))) {
        validSize += 80L
      }
      offset += size
    }
    file.close()
  } catch (e: Exception) {
    e.printStackTrace()
  }
  return validSize
}
