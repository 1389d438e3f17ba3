/*
 * Sends the app's file operations to the cloud API: transcription requests, LLM chat, listing,
 * updating, deleting and uploading recordings. Each public method builds a request body or
 * multipart part list and runs the call through executeHttp from the base class, returning its
 * ApiResponse. Some methods hand the work to small request objects, which read apiService back
 * from this repository. The two upload methods stream the audio file through a progress-reporting
 * body, post whole-percent progress from background coroutines, and post an UPLOAD_INFO event with
 * speed, cost and length once the call returns.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.api.AlbetoBaseRepository
import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.api.bean.ReportInfoBean
import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionDataRepository
import ai.albeto.android.albeto.anew.manager.TranscriptionManager
import ai.albeto.android.albeto.anew.manager.sync.SyncType
import ai.albeto.android.albeto.base.util.FlowEventBus

import network.CloudApi

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import upload.ProgressRequestBody

import logging.AppLog

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import java.io.File

class FileRepository(val apiService: CloudApi) : AlbetoBaseRepository() {
    /**
     * Only the first stored transcription row for the entity key is read; with no rows, the
     * language is "auto" and is_reload is "0". For example, a row with transLan "en" and
     * needReTrans true sends is_reload "1" and info {"language": "en"}.
     */
    suspend fun transcription(recordFileEntity: RecordFileEntity, fileId: String): ApiResponse {
        val transcriptionEntityList = TranscriptionDataRepository.INSTANCE.getDataByKey(recordFileEntity.key)

        val transLanguage: String? = if (transcriptionEntityList.isNotEmpty()) transcriptionEntityList[0].transLan else "auto"
        val needReTrans = transcriptionEntityList.isNotEmpty() && transcriptionEntityList[0].needReTrans

        val partList = mutableListOf<MultipartBody.Part>()
        val isReload = if (needReTrans) "1" else "0"
        partList.add(MultipartBody.Part.createFormData("is_reload", isReload))
        // For "auto", no info part is sent.
        if (transLanguage != "auto") {
            val info = "{\"language\": \"$transLanguage\"}"
            partList.add(MultipartBody.Part.createFormData("info", info))
        }
        // The flag is cleared before executeHttp runs, so it is already false even if the request
        // then fails.
        TranscriptionDataRepository.INSTANCE.updateNeedReTrans(recordFileEntity.key,false)

        return executeHttp {
            apiService.transcription(fileId, partList)
        }
    }

    /**
     * The content, type and postId go into one ChatLLMReq body, sent for the given file id.
     */
    suspend fun chatLlm(content: String, fileId: String, chatLLMType: String, postId: Long): ApiResponse {
        return executeHttp {
            apiService.chatLlm(fileId, FileBean.ChatLLMReq(chatLLMType, postId, content))
        }
    }

    suspend fun getFileListById(idList: List<String>): ApiResponse {
        return executeHttp {
            apiService.getFileListById(idList)
        }
    }

    suspend fun updateFile(
        fileId: String,
        fileName: String,
        keywords: List<String>,
        deleteState: Int?,
        tagIdList: List<String>,
        transResult: List<TranscriptionData>,
        summary: String
    ): ApiResponse {
        return executeHttp {
            // Here this is the repository, and UpdateFileRequest calls apiService through it.
            UpdateFileRequest(this, fileId, fileName, keywords, deleteState, tagIdList, transResult, summary)()
        }
    }

    suspend fun getFileVersionList(): ApiResponse {
        return executeHttp { FileVersionListRequest(this)() }
    }

    suspend fun deleteFileListById(idList: List<String?>): ApiResponse {
        return executeHttp { DeleteFileListByIdRequest(this, idList)() }
    }

    suspend fun uploadInfo(info: Any): ApiResponse {
        return executeHttp { UploadInfoRequest(this, info)() }
    }

    /**
     * Builds the same UpdateFileReq body straight from the entity's fields; the trash flag is true
     * only when deleteState equals DeleteState.IN_TRASH.value.
     */
    suspend fun updateFile(recordFileEntity: RecordFileEntity): ApiResponse {
        return executeHttp {
            apiService.updateFile(
                recordFileEntity.cloudId,
                FileBean.UpdateFileReq(
                    recordFileEntity.fileName,
                    recordFileEntity.keywords,
                    recordFileEntity.deleteState == DeleteState.IN_TRASH.value,
                    recordFileEntity.tagIdList,
                    recordFileEntity.transcription,
                    recordFileEntity.summary
                )
            )
        }
    }

    /**
     * Uploads the audio file with its full metadata. The MD5 is computed before the upload starts,
     * so the whole file is read once before it is streamed.
     */
    suspend fun uploadCloudFile(recordFileEntity: RecordFileEntity): ApiResponse {
        val startTime = System.currentTimeMillis()
        val filePath = recordFileEntity.filePath
        val fileRequestBody = File(filePath).asRequestBody("audio/mpeg".toMediaTypeOrNull())
        val md5 = FileUtils.getFileMD5ToString(filePath)
        // flag holds the last percent reported; starting it at -1 makes the first callback always
        // post.
        var flag = -1
        val fileLength: Long = File(filePath).length()
        var progressLength: Long = 0
        val progressRequestBody = ProgressRequestBody(fileRequestBody) { bytesRead, contentLength, done, increment ->
            progressLength += increment
            // Percent comes from the summed increments, not bytesRead; for example, 250 of 1000
            // bytes gives 25.
            val percent = (progressLength * 100 / fileLength).toInt()
            // Only report when the whole percentage changes
            if (flag != percent) {
                flag = percent
                // Each new percent launches its own IO coroutine that writes to the same syncData
                // object and posts it as a DeviceSyncEvent; the callback does not wait for the
                // post.
                GlobalScope.launch(Dispatchers.IO) {
                    recordFileEntity.syncData.progress = percent
                    recordFileEntity.syncData.type = SyncType.SYNCING
                    recordFileEntity.syncData.fileKey = recordFileEntity.key
                    FlowEventBus.post("DeviceSyncEvent", recordFileEntity.syncData)
                }
            }
            if (done) {
                AppLog.log("上传完成:[$recordFileEntity] [$md5]")
            }
        }
        // The extension is taken after the last dot of the path and appended to the entity's
        // fileName to form the uploaded file name.
        val dotIndex = filePath.lastIndexOf(".")
        val fileExtension = if (dotIndex != -1) filePath.substring(dotIndex + 1) else null
        val part = MultipartBody.Part.createFormData(
            "file",
            recordFileEntity.fileName + "." + fileExtension,
            progressRequestBody
        )
        val partList = mutableListOf<MultipartBody.Part>()
        partList.add(MultipartBody.Part.createFormData("filename", recordFileEntity.fileName))
        // start_time is sessionId times 1000; for example, sessionId 5 sends "5000".
        partList.add(MultipartBody.Part.createFormData("start_time", (recordFileEntity.sessionId * 1000).toString()))
        partList.add(MultipartBody.Part.createFormData("timezone", recordFileEntity.timeZone.toString()))
        partList.add(MultipartBody.Part.createFormData("zonemins", recordFileEntity.timezoneMin.toString()))
        partList.add(MultipartBody.Part.createFormData("serial_number", recordFileEntity.sn))
        partList.add(MultipartBody.Part.createFormData("session_id", recordFileEntity.sessionId.toString()))
        partList.add(MultipartBody.Part.createFormData("scene", recordFileEntity.scene.toString()))
        partList.add(MultipartBody.Part.createFormData("channel", recordFileEntity.audioChannelCount.toString()))
        partList.add(MultipartBody.Part.createFormData("duration", recordFileEntity.duration.toString()))
        partList.add(MultipartBody.Part.createFormData("md5", md5.lowercase()))
        // Shared Gson: the delegate one if set, else the cached default one, created on first use
        val gson = GsonUtils.getGson()
        // The transcription list is sent as one JSON string.
        partList.add(MultipartBody.Part.createFormData("trans_result", gson.toJson(recordFileEntity.transcription)))
        partList.add(MultipartBody.Part.createFormData("ai_content", recordFileEntity.summary))
        partList.add(MultipartBody.Part.createFormData(
            "is_trash",
            if (recordFileEntity.deleteState == DeleteState.IN_TRASH.value) "1" else "0"
        ))
        // Each keyword becomes its own repeated "keywords" part; an empty list adds none, and tag
        // ids work the same way.
        recordFileEntity.keywords.forEach {
            partList.add(MultipartBody.Part.createFormData("keywords", it))
        }
        recordFileEntity.tagIdList.forEach {
            partList.add(MultipartBody.Part.createFormData("filetag_id_list", it))
        }

        // The response is kept so the upload report below is posted whether or not the call
        // succeeded.
        val apiResponse = executeHttp {
            apiService.uploadFile(part, partList)
        }
        // The speed figure divides the length by 1000 and the cost (at least 1 ms) by 1000, in floating point.
        // A length of 3000000 over 6000 ms gives 3000 / 6 = 500.0.
        val cost = System.currentTimeMillis() - startTime
        // The length is read again after the upload for the report; the last argument, false,
        // marks this as the full-metadata upload.
        val fileLengthTemp = FileUtils.getFileLength(filePath)
        FlowEventBus.post(
            "UPLOAD_INFO",
            ReportInfoBean.FileUploadInfo(fileLengthTemp / 1000f / (cost.coerceAtLeast(1) / 1000f), cost, fileLengthTemp, "", recordFileEntity.key, false)
        )
        return apiResponse
    }

    /**
     * Streams the same audio upload but sends only the md5 part as metadata, and reports progress
     * through TranscriptionManager.postProgress instead of the sync event.
     */
    suspend fun uploadFileOnly(recordFileEntity: RecordFileEntity): ApiResponse {
        val startTime = System.currentTimeMillis()
        val filePath = recordFileEntity.filePath
        val fileRequestBody = File(filePath).asRequestBody("audio/mpeg".toMediaTypeOrNull())
        val md5 = FileUtils.getFileMD5ToString(filePath)
        // As in uploadCloudFile, -1 makes the first callback report and later ones report only
        // when the whole percent changes.
        var flag = -1
        val fileLength: Long = File(filePath).length()
        var progressLength: Long = 0
        val progressRequestBody = ProgressRequestBody(fileRequestBody) { bytesRead, contentLength, done, increment ->
            progressLength += increment
            val percent = (progressLength * 100 / fileLength).toInt()
            // Only report when the whole percentage changes
            if (flag != percent) {
                flag = percent
                GlobalScope.launch(Dispatchers.IO) {
                    TranscriptionManager.postProgress(recordFileEntity.key, percent)
                }
            }
            if (done) {
                AppLog.log("上传完成:[$recordFileEntity] [$md5]")
            }
        }
        val dotIndex = filePath.lastIndexOf(".")
        val fileExtension = if (dotIndex != -1) filePath.substring(dotIndex + 1) else null
        val part = MultipartBody.Part.createFormData(
            "file",
            recordFileEntity.fileName + "." + fileExtension,
            progressRequestBody
        )
        // The md5 is lowercased to match the form used by uploadCloudFile.
        val partList = mutableListOf<MultipartBody.Part>()
        partList.add(MultipartBody.Part.createFormData("md5", md5.lowercase()))
        val apiResponse = executeHttp {
            apiService.uploadFile(part, partList)
        }
        val cost = System.currentTimeMillis() - startTime
        val fileLengthTemp = FileUtils.getFileLength(filePath)
        // The last argument, true, marks this report as coming from the file-only upload, while
        // uploadCloudFile sends false.
        FlowEventBus.post(
            "UPLOAD_INFO",
            ReportInfoBean.FileUploadInfo(fileLengthTemp / 1000f / (cost.coerceAtLeast(1) / 1000f), cost, fileLengthTemp, "", recordFileEntity.key, true)
        )
        return apiResponse
    }
}
