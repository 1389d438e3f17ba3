/*
 * Keeps the local recording database and the cloud copy in step, as a single shared object.
 * updateModifyFile saves user edits and flags them for the next sync. checkCloudSync fetches the
 * cloud's version list and sorts each file into push, pull, add or delete. uploadFile and
 * startUploadFile send one recording and write the returned cloud fields back. All of them share
 * the preparedList queue, the uploading flag, the LiveData fields and the nullable fileRepository.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import logging.AppLog
import keys.KeyBuilder
import network.CloudClient
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CloudUploadManager {

    /**
     * Queue of entities waiting for upload. The CopyOnWriteArrayList lets readers iterate over a
     * snapshot while entries are removed from coroutines on other threads.
     */
    @JvmField
    val preparedList: MutableList<RecordFileEntity> = Collections.synchronizedList(CopyOnWriteArrayList())

    /**
     * Cleared at the end of startUploadFile; nothing shown here sets it to true.
     */
    @JvmField
    var uploading = false

    @JvmField
    var syncing = false

    @JvmField
    val uploadCountLiveData = MutableLiveData(0)

    /**
     * Set to true on the main thread when checkCloudSync starts and back to false when it ends.
     */
    @JvmField
    var uploadingLiveData = MutableLiveData(false)

    @JvmField
    var idleLiveData = MutableLiveData(true)

    /**
     * Nullable, and every call goes through ?. so a null repository yields null responses. Callers
     * treat a null response as a failed upload or as no data.
     */
    @JvmField
    var fileRepository: FileRepository? = FileRepository(CloudClient.api)

    /**
     * Returns false whenever the cloud sync switch is off. When the wifi-only switch is on, the
     * result is whatever NetworkUtils.isWifiConnected() returns.
     */
    fun isCloudSyncEnabled(): Boolean {
        if (PreferencesUtil.getInstance().getBoolean("cloud_sync_switch")) {
            if (PreferencesUtil.getInstance().getBoolean("sync_wifi_only_switch")) {
                return NetworkUtils.isWifiConnected()
            }
            return true
        }
        return false
    }

    /**
     * Does nothing, not even the local writes, unless sync is enabled and the file already has a
     * cloudId. The writes run on GlobalScope, so this returns before they finish. Each null
     * argument leaves its column untouched.
     */
    @JvmOverloads
    fun updateModifyFile(
        fileEntity: RecordFileEntity,
        fullName: String? = null,
        tagIds: List<String>? = null,
        deleteState: Int? = null,
        keywords: List<String>? = null,
        transResult: List<TranscriptionData>? = null,
        aiContent: String? = null
    ) {
        if (isCloudSyncEnabled() && !fileEntity.cloudId.isBlank()) {
            GlobalScope.launch(Dispatchers.Default) {
                // Store the changed values and flag the file so the next cloud sync pushes it
                fullName?.let { RecordFilesRepository.INSTANCE.updateFullName(fileEntity, it) }
                tagIds?.let { RecordFilesRepository.INSTANCE.updateTagIdList(fileEntity, it) }
                deleteState?.let { RecordFilesRepository.INSTANCE.updateDeleteState(fileEntity, it) }
                keywords?.let { RecordFilesRepository.INSTANCE.updateKeywords(fileEntity, it) }
                transResult?.let { RecordFilesRepository.INSTANCE.updateTransContent(fileEntity, it) }
                aiContent?.let { RecordFilesRepository.INSTANCE.updateSummary(fileEntity, it) }
                // hasEdit is set even when every optional argument is null. checkCloudSync then
                // pushes the row when its version still matches the cloud's.
                fileEntity.hasEdit = true
                RecordFilesRepository.INSTANCE.updateHasEdit(fileEntity, true)
            }
        }
    }

    /**
     * A three-way sync. Local rows are matched to cloud entries by cloudId and compared by version
     * and hasEdit. Rows the cloud no longer lists are deleted, new cloud ids are fetched and
     * inserted, and changed ones overwrite local columns. Nothing past the flag toggles runs
     * unless the version-list response has the expected type.
     */
    suspend fun checkCloudSync() {
        if (!isCloudSyncEnabled()) {
            return
        }
        withContext(Dispatchers.Main) { uploadingLiveData.value = true }
        AppLog.log("checkCloudSync")
        // A null repository, or any other response type, skips the whole reconciliation, the
        // download queueing and the sync timestamp.
        val versionList = fileRepository?.getFileVersionList()
        if (versionList is FileBean.GetVersionFileListRsp) {
            val cloudFileList: List<FileBean.VersionListItem> = versionList.data_version_list
            val recordFileEntityList = RecordFilesRepository.INSTANCE.loadAllRecordFilesByUser()
            val localMap: MutableMap<String, RecordFileEntity> = mutableMapOf()
            // Keys of the local guide recordings
            val guideList = mutableListOf<String>()
            // Only rows with a non-blank cloudId enter localMap, so never-uploaded recordings are
            // never treated as deleted in the cloud. If two rows share a cloudId, the later one
            // replaces the earlier in the map.
            recordFileEntityList.forEach {
                if (!it.cloudId.isBlank()) {
                    localMap[it.cloudId] = it
                }
                if (it.isGuide) {
                    guideList.add(it.key)
                }
            }
            AppLog.log("云端数据版本->: ${cloudFileList.size}")
            val needAddByRemote: MutableList<String> = mutableListOf()
            val needUpdateByRemote: MutableList<String> = mutableListOf()
            val needDeleteByLocal: MutableList<RecordFileEntity> = mutableListOf()
            AppLog.log("开始对比")
            // Cloud ids missing from localMap are new. Matched ids are compared and then removed
            // from the map, so whatever remains afterwards exists only locally.
            cloudFileList.forEach { body ->
                if (!localMap.containsKey(body.file_id)) {
                    needAddByRemote.add(body.file_id)
                } else {
                    val recordFileEntity = localMap[body.file_id]
                    // A version of -1 marks a conflict found in an earlier pass. Such a row is
                    // neither pushed nor overwritten, but it is still removed from the map below,
                    // so it is not deleted.
                    if (recordFileEntity != null && recordFileEntity.version != -1L) {
                        if (recordFileEntity.hasEdit) {
                            // Equal versions mean the cloud has not changed since the last sync,
                            // so the local edit is pushed. For example, local 3 and cloud 3 send
                            // the update and then store the version the server returns, say 4.
                            if (recordFileEntity.version == body.version) {
                                AppLog.log("更新:[${recordFileEntity.fileName}]")
                                val updateResponse = fileRepository?.updateFile(recordFileEntity)
                                if (updateResponse != null && updateResponse.isSuccess() && updateResponse is FileBean.UpdateFileRsp) {
                                    recordFileEntity.hasEdit = false
                                    recordFileEntity.version = updateResponse.data_file.version
                                    RecordFilesRepository.INSTANCE.updateHasEdit(recordFileEntity, false)
                                    RecordFilesRepository.INSTANCE.updateFullName(recordFileEntity, updateResponse.data_file.fullname)
                                    RecordFilesRepository.INSTANCE.updateFileMD5(recordFileEntity, updateResponse.data_file.file_md5)
                                    RecordFilesRepository.INSTANCE.updateVersion(recordFileEntity, updateResponse.data_file.version)
                                }
                            } else {
                                // Both sides changed, for example local 3 with edits against cloud
                                // 4. The row is marked -1 and is left out of later comparisons.
                                recordFileEntity.version = -1L
                                RecordFilesRepository.INSTANCE.updateVersion(recordFileEntity, -1L)
                            }
                        } else if (recordFileEntity.version != body.version) {
                            needUpdateByRemote.add(body.file_id)
                        }
                    }
                    // Removing the matched id here keeps the delete step below from touching files
                    // that are still in the cloud.
                    localMap.remove(body.file_id)
                }
            }
            // Local files that the cloud no longer lists
            val iterator2 = localMap.entries.iterator()
            while (iterator2.hasNext()) {
                needDeleteByLocal.add(iterator2.next().value)
            }
            // Runs even when the list is empty. It removes local rows whose cloudId no longer
            // appears in the cloud's version list.
            RecordFilesRepository.INSTANCE.deleteRecordFiles(needDeleteByLocal)
            AppLog.log("准备下载云端:[${needAddByRemote.size}]")
            if (needAddByRemote.size > 0) {
                val getFileListRsp = fileRepository?.getFileListById(needAddByRemote)
                if (getFileListRsp is FileBean.GetFileListRsp) {
                    val fileList = getFileListRsp.data_file_list
                    AppLog.log("获取文件列表:[${getFileListRsp.data_file_total}]")
                    for (body in fileList) {
                        val key = KeyBuilder.build(body.serial_number, body.session_id)
                        // Guide recordings count as present locally unless an existing row with
                        // the same key supplies its own isExisting flag and path.
                        val isGuide = guideList.contains(body.serial_number + body.session_id)
                        val fileEntityList = RecordFilesRepository.INSTANCE.getFileByKey(key)
                        var isExisting = isGuide
                        var filePath = ""
                        if (fileEntityList.isNotEmpty()) {
                            AppLog.log("下载云端时，本地已存在数据")
                            isExisting = fileEntityList[0].isExisting
                            filePath = fileEntityList[0].filePath
                        }
                        val fileDetail = body.trans_result ?: ArrayList()
                        val aiContent = body.ai_content ?: ""
                        val scene = body.scene
                        // `ori_ready == true` turns a null flag into false. A trashed cloud file
                        // is inserted with the IN_TRASH delete state rather than skipped.
                        val fileEntity = RecordFileEntity(
                                key,
                                body.session_id,
                                body.serial_number,
                                false,
                                body.ori_ready == true,
                                body.duration,
                                body.filesize,
                                body.channel,
                                body.filename,
                                body.fullname,
                                body.file_md5,
                                isExisting = isExisting,
                                cloudId = body.id,
                                timezoneMinutes = body.timezone,
                                timezoneDSTAdjustMinutes = body.zonemins,
                                fileDetail = fileDetail,
                                aiContent = aiContent,
                                tagIdList = body.filetag_id_list,
                                keywords = body.keywords,
                                scene = scene,
                                isSync = true,
                                cloudDeleteState = (if (body.is_trash) DeleteState.IN_TRASH else DeleteState.NONE).value,
                                version = body.version
                        )
                        // The old local path is carried over only when it is non-blank and passes
                        // FileUtils.isFileExists. Otherwise the new row keeps the constructor's path.
                        if (!filePath.isBlank() && FileUtils.isFileExists(filePath)) {
                            fileEntity.filePath = filePath
                        }
                        // One row is inserted per file the server returns. A requested id that the
                        // response omits is not inserted.
                        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(fileEntity), false)
                    }
                    AppLog.log("云端新数据完毕:[${getFileListRsp.data_file_list.size}]")
                }
            }
            AppLog.log("准备更新云端:[${needUpdateByRemote.size}]")
            if (needUpdateByRemote.size > 0) {
                val getFileListRsp2 = fileRepository?.getFileListById(needUpdateByRemote)
                if (getFileListRsp2 is FileBean.GetFileListRsp) {
                    val fileList2 = getFileListRsp2.data_file_list
                    AppLog.log("获取文件列表:[${getFileListRsp2.data_file_total}]")
                    for (body in fileList2) {
                        val localList = RecordFilesRepository.INSTANCE.getFileByKey(KeyBuilder.build(body.serial_number, body.session_id))
                        // Cloud updates for keys with no local row are dropped. Otherwise every
                        // synced column is overwritten from the cloud, including any local edits
                        // made since the comparison above.
                        if (localList.isNotEmpty()) {
                            val localEntity = localList[0]
                            val fileDetail = body.trans_result ?: ArrayList()
                            val aiContent = body.ai_content ?: ""
                            RecordFilesRepository.INSTANCE.updateFileName(localEntity, body.filename)
                            RecordFilesRepository.INSTANCE.updateFullName(localEntity, body.fullname)
                            RecordFilesRepository.INSTANCE.updateFileMD5(localEntity, body.file_md5)
                            RecordFilesRepository.INSTANCE.updateTransContent(localEntity, fileDetail)
                            RecordFilesRepository.INSTANCE.updateSummary(localEntity, aiContent)
                            RecordFilesRepository.INSTANCE.updateTagIdList(localEntity, body.filetag_id_list)
                            RecordFilesRepository.INSTANCE.updateKeywords(localEntity, body.keywords)
                            RecordFilesRepository.INSTANCE.updateDeleteState(localEntity, (if (body.is_trash) DeleteState.IN_TRASH else DeleteState.NONE).value)
                            RecordFilesRepository.INSTANCE.updateVersion(localEntity, body.version)
                            // The last-edit time is set to the moment of this sync, not to a time
                            // from the cloud.
                            RecordFilesRepository.INSTANCE.updateLastEditTime(localEntity, System.currentTimeMillis())
                            RecordFilesRepository.INSTANCE.updateHasTransFile(localEntity, body.ori_ready == true)
                        }
                    }
                    AppLog.log("本地数据更新完毕:[${needUpdateByRemote.size}]")
                }
            }
            FlowEventBus.post("RefreshRecorderFiles", "")
            // Unless storage optimisation is on, every normal row that is in the cloud but not
            // present locally is queued for download.
            if (!PreferencesUtil.getInstance().getBoolean("OPTIMIZE_ALBETO_APP_STORAGE")) {
                val newList = RecordFilesRepository.INSTANCE.loadNormalRecordFilesByUser()
                for (recordFileEntity in newList) {
                    if (!recordFileEntity.cloudId.isBlank() && !recordFileEntity.isExisting) {
                        CloudDownloadManager.addDownloadEntity(recordFileEntity)
                    }
                }
            }
            // Recorded only after a successful version-list fetch. A disabled or failed sync
            // leaves the previous time in place.
            PreferencesUtil.getInstance().putLong("LAST_CLOUD_SYNC_TIME", System.currentTimeMillis())
        }
        // Reached after every enabled sync, whether the version-list fetch succeeded or not.
        withContext(Dispatchers.Main) { uploadingLiveData.value = false }
    }

    /**
     * The emptiness check runs on the caller's thread, but the clear is posted to the main thread,
     * so the list is still full when this returns.
     */
    fun cleanList() {
        if (preparedList.isNotEmpty()) {
            GlobalScope.launch(Dispatchers.Main) { preparedList.clear() }
        }
    }

    /**
     * The removal runs later on the IO dispatcher. uploadFile therefore does not wait for it
     * before sending the request.
     */
    private fun deleteEntity(fileEntity: RecordFileEntity) {
        GlobalScope.launch(Dispatchers.IO) { preparedList.remove(fileEntity) }
    }

    /**
     * Uploads a file with no cloudId, or sends an update for an edited one. A file that has a
     * cloudId and no edits makes no request and returns true. The result is false only when a
     * request was made and did not return the expected success type.
     */
    suspend fun uploadFile(recordFileEntity: RecordFileEntity): Boolean {
        var isSuccess = true
        if (recordFileEntity.cloudId.isBlank()) {
            deleteEntity(recordFileEntity)
            val response = fileRepository?.uploadCloudFile(recordFileEntity)
            if (response != null && response.isSuccess() && response is FileBean.UploadFileRsp) {
                recordFileEntity.cloudId = response.data_file.id
                recordFileEntity.version = response.data_file.version
                recordFileEntity.fullName = response.data_file.fullname
                recordFileEntity.fileMD5 = response.data_file.file_md5
                recordFileEntity.hasEdit = false
            } else {
                isSuccess = false
            }
        } else if (recordFileEntity.hasEdit) {
            val response2 = fileRepository?.updateFile(recordFileEntity)
            if (response2 != null && response2.isSuccess() && response2 is FileBean.UpdateFileRsp) {
                recordFileEntity.version = response2.data_file.version
                recordFileEntity.fullName = response2.data_file.fullname
                recordFileEntity.fileMD5 = response2.data_file.file_md5
                recordFileEntity.hasEdit = false
            } else {
                isSuccess = false
            }
        }
        // These writes run whether or not the request succeeded, and hasEdit is stored as it now
        // stands in memory.
        RecordFilesRepository.INSTANCE.updateCloudId(recordFileEntity, recordFileEntity.cloudId)
        RecordFilesRepository.INSTANCE.updateFullName(recordFileEntity, recordFileEntity.fullName)
        RecordFilesRepository.INSTANCE.updateFileMD5(recordFileEntity, recordFileEntity.fileMD5)
        RecordFilesRepository.INSTANCE.updateVersion(recordFileEntity, recordFileEntity.version)
        RecordFilesRepository.INSTANCE.updateHasEdit(recordFileEntity, recordFileEntity.hasEdit)
        return isSuccess
    }

    /**
     * Prefers the stored copy with the same key over the passed entity. It posts START and FINISH
     * progress events around the upload, and a file that already has a cloudId gets only FINISH.
     */
    private suspend fun startUploadFile(entity: RecordFileEntity) {
        var uploadEntity = entity
        var fileEntityList = RecordFilesRepository.INSTANCE.getFileByKey(uploadEntity.key)
        if (fileEntityList.isNotEmpty()) {
            uploadEntity = fileEntityList[0]
        }
        // The blank cloudId check runs on the stored copy, so an entity passed in stale is not
        // uploaded again if the database already holds a cloud id for it.
        if (uploadEntity.cloudId.isBlank()) {
            uploadEntity.syncData.progress = 0
            uploadEntity.syncData.type = SyncType.START
            uploadEntity.syncData.fileKey = uploadEntity.key
            FlowEventBus.post("DeviceSyncEvent", uploadEntity.syncData)
            val response = fileRepository?.uploadCloudFile(uploadEntity)
            if (response == null || !response.isSuccess() || response !is FileBean.UploadFileRsp) {
                AppLog.log("上传文件失败:[$response]")
            } else {
                AppLog.log("上传文件成功:[$response]")
                // The row is read again after the request so the cloud fields go onto the newest
                // stored state rather than the copy read before the upload.
                fileEntityList = RecordFilesRepository.INSTANCE.getFileByKey(uploadEntity.key)
                // The cloud fields go to the latest stored copy of the file
                val savedEntity = if (fileEntityList.isNotEmpty()) fileEntityList[0] else uploadEntity
                savedEntity.cloudId = response.data_file.id
                savedEntity.version = response.data_file.version
                savedEntity.fullName = response.data_file.fullname
                savedEntity.fileMD5 = response.data_file.file_md5
                savedEntity.hasEdit = false
                RecordFilesRepository.INSTANCE.updateFullName(savedEntity, savedEntity.fullName)
                RecordFilesRepository.INSTANCE.updateFileMD5(savedEntity, savedEntity.fileMD5)
                RecordFilesRepository.INSTANCE.updateCloudId(savedEntity, savedEntity.cloudId)
                RecordFilesRepository.INSTANCE.updateVersion(savedEntity, savedEntity.version)
                RecordFilesRepository.INSTANCE.updateHasEdit(savedEntity, false)
                AppLog.log("已存入数据库:[" + savedEntity.cloudId + "]")
            }
            // FINISH is posted on failure too, so listeners see the end of the attempt either way.
            uploadEntity.syncData.type = SyncType.FINISH
            FlowEventBus.post("DeviceSyncEvent", uploadEntity.syncData)
        } else {
            uploadEntity.syncData.type = SyncType.FINISH
            FlowEventBus.post("DeviceSyncEvent", uploadEntity.syncData)
        }
        FlowEventBus.post("RefreshRecorderFiles", "")
        // Removes the head of the queue, whichever entity was uploaded, and then clears the
        // uploading flag.
        if (preparedList.size > 0) {
            preparedList.removeAt(0)
        }
        uploading = false
    }

}
