package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.common.util.PreferencesUtil
import com.blankj.utilcode.util.FileUtils
import keys.KeyBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog
import app.storage.AppStorageLocator
import format.DurationCalculator

class TntManager {
    /**
     * 保存录音文件记录到数据库
     */
    private suspend fun saveRecorderFile(sessionId: Long, fileSize: Long) {
        withContext(Dispatchers.IO) {
            val appFile = AppStorageLocator.instance.getFilePath(sessionId)
            if (!FileUtils.isFileExists(appFile)) {
                AppLog.d("未知错误，文件不存在，保存该实例不成功")
                return@withContext
            }

            // The filename key is built from this serial and the session id, so the duplicate
            // check below matches records by the same key.
            val deviceSn: String = PreferencesUtil.getInstance().getString("device_bind_sn_key")
            // 不做非常多的warn 和 error 判断了，直接判断是否已经有过了这条记录，是跳过
            if (RecordFilesRepository.INSTANCE.hasSameAllRecordFilesByUser(KeyBuilder.build(deviceSn, sessionId))) {
                AppLog.d("存在相同的文件，此次文件不做保存")
                return@withContext
            }

            // 如果不保存录音 则不执行存储逻辑
            if (!autoSyncEnabled) {
                AppLog.d("recordEndAndSaveDB = false，此次文件不做保存")
                // The flag only suppresses one save: skipping turns it back on, so the next
                // recording saves again. A missing or duplicate file returns earlier and leaves
                // the flag unchanged.
                autoSyncEnabled = true
                return@withContext
            }

            // The scene falls back to 1 when no scene value is set.
            val recordFilesEntity = RecordFileEntity(
                filename = KeyBuilder.build(deviceSn, sessionId),
                sessionId = sessionId,
                userId = deviceSn,
                isSync = false,
                fileDuration = DurationCalculator.durationMs(fileSize, 1),
                fileSize = fileSize,
                recScene = GlobalDeviceState.recScene.value?.type ?: 1,
            )
            RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(recordFilesEntity), true)
        }
    }
}
