/*
 * Checks a synced recording against its database record, looked up by a key built from the bound
 * device serial and the session id. It counts the non-zero bytes of the local file in 80-byte
 * blocks and compares that count with the stored fileSize. It saves the result as existing and, on
 * a match, cuts the file to that size. Both paths stop the recorder.
 */
package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.common.util.PreferencesUtil
import com.blankj.utilcode.util.FileUtils
import logging.AppLog
import keys.KeyBuilder
import app.storage.AppStorageLocator
import java.io.File
import java.io.RandomAccessFile

internal suspend fun verifySyncedFile(sessionId: Long) {
  val sharedPreferences = PreferencesUtil.getInstance()
  val deviceBindSn = sharedPreferences.getString("device_bind_sn_key")
  val key = KeyBuilder.build(deviceBindSn, sessionId)
  var file = AppStorageLocator.instance.getFilePath(sessionId)
  val result = RecordFilesRepository.INSTANCE.getFileByKey(key)
  // When no record matches, only the recorder is stopped; nothing is checked or written.
  if (result.isEmpty()) {
      RecorderManager.getInstance().stop()
      return
  } else {
      val recordFile = result[0]
      var realSize = 0L
      var verification: RandomAccessFile? = null
      var raf: RandomAccessFile? = null
      try {
          FileUtils.createOrExistsDir(File(file).parent)
          // If opening fails, raf stays null and realSize stays 0, so the check passes only when
          // the stored fileSize is 0.
          raf = RandomAccessFile(file, "r")
      } catch (e: Exception) {
          e.printStackTrace()
      }
      try {
          raf?.let {
              val fileLen = it.length()
              val block = 80
              var position = 0L
              // Count every 80-byte block that is not entirely zero
              while (position < fileLen) {
                  // For a 200-byte file the blocks are 80, 80 and 40. Each block counts whole if
                  // any byte in it is non-zero, and all-zero blocks anywhere, not only at the
                  // tail, are left out.
                  val tempSize = if (fileLen - position > block) block else (fileLen - position).toInt()
                  val read = ByteArray(tempSize)
                  it.seek(position)
                  it.read(read)
                  if (!read.contentEquals(ByteArray(tempSize))) {
                      realSize += tempSize
                  }
                  position += read.size
              }
              it.close()
              raf = null
          }
      } catch (e: Exception) {
          e.printStackTrace()
          runCatching { raf?.close() }
      }
      val verificationResult = realSize == recordFile.fileSize
      recordFile.existing = verificationResult
      RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(recordFile), false)
      AppLog.i("校验结果-->[$verificationResult] realSize:[${realSize}] fileSize:[${recordFile.fileSize}]")
      if (verificationResult) {
          val realFileSize = recordFile.fileSize
          try {
              FileUtils.createOrExistsDir(File(file).parent)
              verification = RandomAccessFile(file, "rw")
              // A match means realSize equals fileSize and realSize never exceeds the file length,
              // so this only trims trailing bytes and never grows the file.
              verification.setLength(realFileSize)
              verification.close()
          } catch (e: Exception) {
              AppLog.i("removeTailEmptyData出错:[${e}]")
              runCatching { verification?.close() }
          }
      }
      RecorderManager.getInstance().stop()
  }
}
