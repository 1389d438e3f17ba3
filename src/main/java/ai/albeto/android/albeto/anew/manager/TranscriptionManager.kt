/*
 * Runs each recording through three cloud stages, audio upload, transcription polling and AI
 * summary generation, and gives each stage its own queue of RecordFileEntity tasks and its own
 * in-progress flag. Tasks enter through addEntity or addUploadTask, and each add*Task method
 * stores that stage's state before appending. uploadFile then hands the head of uploadTasks to
 * addTransTask, and requestTrans hands the head of transTasks to addSummaryTask. The workers
 * reread the entity by key and remove the head of their queue, not their argument, so callers must
 * pass that head; a pending server status and some early exits leave the head in place. Results
 * are written through the repositories, pushed to AudioDetailViewModel when that record is on
 * screen, and announced via FlowEventBus.
 */
package ai.albeto.android.albeto.anew.manager

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionDataRepository
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.AppContextHolder
import hash.md5
import ai.albeto.android.albeto.common.util.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog
import network.CloudClient
import home.HomeStatusLiveData
import app.storage.AppStorageLocator
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * As a Kotlin object, the queues and flags are shared across the process, and the init block runs
 * on first access to any member.
 */
object TranscriptionManager {

    /**
     * Nullable and reassignable; when null, every ?. call yields a null response, which each
     * worker treats as a failure.
     */
    var fileRepository: FileRepository? = FileRepository(CloudClient.api)
    /**
     * Synchronized wrappers over copy-on-write lists; the add*Task methods scan them under the
     * wrapper's lock for a duplicate key, and the workers treat index 0 as the task being worked
     * on.
     */
    internal val uploadTasks = Collections.synchronizedList<RecordFileEntity>(CopyOnWriteArrayList())
    internal val transTasks = Collections.synchronizedList<RecordFileEntity>(CopyOnWriteArrayList())
    internal val summaryTasks = Collections.synchronizedList<RecordFileEntity>(CopyOnWriteArrayList())
    /**
     * Plain flags; the worker methods here only ever reset them, setting false on every return
     * path of uploadFile, requestTrans and generateAiContent respectively.
     */
    internal var uploadInProgress = false
    internal var transInProgress = false
    internal var summaryInProgress = false

    /**
     * Starts three sibling coroutines under one IO-dispatched GlobalScope job, so the loops run
     * concurrently and are not tied to any screen's lifetime.
     */
    init {
        GlobalScope.launch(Dispatchers.IO) {
            launch { startUploadLoop() }
            launch { startTransLoop() }
            launch { startSummaryLoop() }
        }
    }

    suspend fun addUploadTask(task: RecordFileEntity) {
        // Duplicates are matched by key only, so the same recording is not queued twice even
        // through a different entity instance.
        synchronized(uploadTasks) {
            for (item in uploadTasks) {
                if (item.key == task.key) {
                    return
                }
            }
        }

        // The state is stored before the append, so a task that is visible in the queue already
        // has WAITING_START_TRANS saved.
        RecordFilesRepository.INSTANCE.updateTransState(task, TranscriptionState.WAITING_START_TRANS)
        uploadTasks.add(task)
    }

    suspend fun addTransTask(task: RecordFileEntity) {
        synchronized(transTasks) {
            for (item in transTasks) {
                if (item.key == task.key) {
                    return
                }
            }
        }

        // Same pattern as addUploadTask, storing CLOUD_ING instead.
        RecordFilesRepository.INSTANCE.updateTransState(task, TranscriptionState.CLOUD_ING)
        transTasks.add(task)
    }

    suspend fun addSummaryTask(task: RecordFileEntity) {
        synchronized(summaryTasks) {
            for (item: RecordFileEntity in summaryTasks) {
                if (item.key == task.key) {
                    return
                }
            }
        }

        // CLOUD_SUMMARY is also the state requestTrans writes on success, so entering this queue
        // stores it again.
        RecordFilesRepository.INSTANCE.updateTransState(task, TranscriptionState.CLOUD_SUMMARY)
        summaryTasks.add(task)
    }

    internal suspend fun uploadFile(recordFilesEntity: RecordFileEntity) {
        var uploadFinish = false
        var entity = recordFilesEntity
        // Rereads the stored row by key so a cloudId saved after queuing is seen; if no row is
        // found, the passed entity is used as is.
        val file = RecordFilesRepository.INSTANCE.getFileByKey(recordFilesEntity.key)
        if (!file.isNullOrEmpty()) {
            entity = file[0]
        }

        // A non-blank cloudId means the audio is already on the server, so that id becomes the
        // transcription file id and the upload is skipped.
        if (entity.cloudId.isNotBlank()) {
            TranscriptionDataRepository.INSTANCE.updateTransFileId(recordFilesEntity.key, entity.cloudId)
            uploadFinish = true
        } else {
            RecordFilesRepository.INSTANCE.updateTransState(entity, TranscriptionState.UPLOAD_MP3)
            postProgress(entity.key, 0)

            // Success needs isSuccess(), the UploadFileRsp type and a non-null temp_file_id; a
            // null repository, a failed call or a missing id all end in CLOUD_UPLOAD_MP3_FAIL.
            val rsp = fileRepository?.uploadFileOnly(entity)
            if (rsp?.isSuccess() == true && rsp is FileBean.UploadFileRsp) {
                val fileId = rsp.temp_file_id
                if (fileId != null) {
                    TranscriptionDataRepository.INSTANCE.updateTransFileId(recordFilesEntity.key, fileId)
                    uploadFinish = true
                } else {
                    AppLog.log("temp_file_id 为空")
                }
            }
        }

        if (uploadFinish) {
            RecordFilesRepository.INSTANCE.updateTransState(entity, TranscriptionState.CLOUD_ING)
            // Forwards uploadTasks[0], not the argument; with an empty queue nothing is forwarded
            // and the method returns at once.
            if (uploadTasks.isNotEmpty()) {
                addTransTask(uploadTasks[0])
            } else {
                uploadInProgress = false
                return
            }
        } else {
            RecordFilesRepository.INSTANCE.updateTransState(entity, TranscriptionState.CLOUD_UPLOAD_MP3_FAIL)
            if (uploadTasks.isNotEmpty()) {
                uploadTasks.removeAt(0)
            }
            uploadInProgress = false
            return
        }

        // The head is dropped only after addTransTask has queued it, so the task is in at least
        // one queue throughout.
        if (uploadTasks.size > 0) {
            uploadTasks.removeAt(0)
        }
        uploadInProgress = false
    }

    /**
     * Polls the result for the file id that uploadFile stored and maps the server status to a
     * final state; errorCode starts at -2, the generic failure.
     */
    internal suspend fun requestTrans(recordFilesEntity: RecordFileEntity) {
        var entity = recordFilesEntity
        var errorCode = -2
        val file = RecordFilesRepository.INSTANCE.getFileByKey(recordFilesEntity.key)
        if (!file.isNullOrEmpty()) {
            entity = file[0]
        }

        var errorMsg = ""
        var resultList: MutableList<TranscriptionData> = ArrayList()
        // Without a TranscriptionData row there is no transFileId to ask about, so the task ends
        // in CLOUD_TRANS_FAIL.
        val transList = TranscriptionDataRepository.INSTANCE.getDataByKey(recordFilesEntity.key)
        if (transList.isNotEmpty()) {
            val rsp = fileRepository?.transcription(entity, transList[0].transFileId)
            if (rsp != null && rsp.isRspSuccess()) {
                val status = rsp.status
                // Status 1 counts as success only when the body is a TranscriptionRsp; -1 and -4
                // map to CLOUD_TRANS_MEMBER_SHIP_FAIL, -7 to CLOUD_FINISH_NO_VOICE, and 0 means
                // the job is still running.
                if (status == 1) {
                    if (rsp is FileBean.TranscriptionRsp) {
                        errorCode = 1
                        resultList = rsp.data_result.toMutableList()
                    } else {
                        errorMsg = "rsp is not TranscriptionRsp."
                    }
                } else if (status == -1 || status == -4) {
                    errorCode = -1
                } else if (status == -7) {
                    errorCode = -7
                } else if (status == 0) {
                    // The job is still transcribing, so the task stays at the head of transTasks
                    // and only the state CLOUD_ING is written.
                    AppLog.log("转写中...[${recordFilesEntity.fileName}] [${recordFilesEntity.key}]")
                    RecordFilesRepository.INSTANCE.updateTransState(entity, TranscriptionState.CLOUD_ING)
                    transInProgress = false
                    return
                } else {
                    // Example: status -3 with msg "busy" gives "busy:-3"; status -100 uses the
                    // localized unknown-server-error text followed by ":-100".
                    errorMsg = if (rsp.status == -100) {
                        "${AppContextHolder.getContext().getString(R.string.network_errorServerUnkown)}:-100"
                    } else {
                        "${rsp.msg}:${rsp.status}"
                    }
                }
            } else {
                errorMsg = "status is null."
            }
        } else {
            errorMsg = "Unable to retrieve data from transConfig."
        }

        // errorCode -2 falls through to CLOUD_TRANS_FAIL; this covers a null or unsuccessful
        // response, a non-TranscriptionRsp body and any unlisted status.
        if (errorCode == -7) {
            entity.transcriptionState = TranscriptionState.CLOUD_FINISH_NO_VOICE.value
            AppLog.log("状态变更:[CLOUD_FINISH_NO_VOICE]")
        } else if (errorCode == -1) {
            entity.transcriptionState = TranscriptionState.CLOUD_TRANS_MEMBER_SHIP_FAIL.value
            AppLog.log("状态变更:[CLOUD_TRANS_MEMBER_SHIP_FAIL]")
        } else if (errorCode == 1) {
            AppLog.log("转写成功，提交更新")
            entity.transcription = resultList
            entity.transcriptionState = TranscriptionState.CLOUD_SUMMARY.value
            AppLog.log("状态变更:[CLOUD_SUMMARY]")
        } else {
            entity.transcriptionState = TranscriptionState.CLOUD_TRANS_FAIL.value
            entity.transcriptionErrorTip = errorMsg
            AppLog.log("状态变更: [CLOUD_TRANS_FAIL]")
        }

        // Every outcome is written field by field. errorMsg stays empty on success, no voice and
        // membership failure, so those outcomes clear any earlier error tip.
        RecordFilesRepository.INSTANCE.updateTransContent(entity, entity.transcription)
        RecordFilesRepository.INSTANCE.updateVersion(entity, entity.version)
        RecordFilesRepository.INSTANCE.updateHasEdit(entity, entity.hasEdit)
        RecordFilesRepository.INSTANCE.updateTransErrorTip(entity, errorMsg)
        RecordFilesRepository.INSTANCE.updateTransStateValue(entity, entity.transcriptionState)

        // The update is pushed only when the detail screen shows this same record.
        if (AudioDetailViewModel.curRecordFileEntity.value?.key == entity.key) {
            AudioDetailViewModel.curRecordFileEntity.postValue(entity)
        }

        // Only a successful transcription moves the head of transTasks into summaryTasks; every
        // other final state just drops it.
        if (entity.transcriptionState != TranscriptionState.CLOUD_SUMMARY.value) {
            if (transTasks.isNotEmpty()) {
                transTasks.removeAt(0)
            }
            transInProgress = false
            return
        } else {
            if (transTasks.isNotEmpty()) {
                addSummaryTask(transTasks[0])
            } else {
                transInProgress = false
                return
            }
        }

        if (transTasks.size > 0) {
            transTasks.removeAt(0)
        }
        transInProgress = false
    }

    internal suspend fun generateAiContent(recordFilesEntity: RecordFileEntity) {
        var entity = recordFilesEntity
        val file = RecordFilesRepository.INSTANCE.getFileByKey(recordFilesEntity.key)
        if (!file.isNullOrEmpty()) {
            entity = file[0]
        }

        // Defaults apply when no TranscriptionData row exists: the current time as post id, the
        // SUMMARY type, and an md5 of the concatenated transcript text as file id.
        var postId = System.currentTimeMillis()
        var llmType = FileBean.ChatLLMType.SUMMARY.type
        val sb = StringBuilder()
        for (item in entity.transcription) {
            sb.append(item.content)
        }
        var fileId = sb.toString().md5()

        val transList = TranscriptionDataRepository.INSTANCE.getDataByKey(recordFilesEntity.key)
        if (transList.isNotEmpty()) {
            llmType = transList[0].transSummaryType
            postId = transList[0].summaryPostId
            // The first computed md5 is stored and reused on later polls, so the request keeps the
            // same file id while the summary is pending; generateSummaryFail clears it so the next
            // attempt computes a new one.
            if (transList[0].summaryFileId.isBlank()) {
                TranscriptionDataRepository.INSTANCE.updateSummaryFileId(recordFilesEntity.key, fileId)
            } else {
                fileId = transList[0].summaryFileId
            }
        }

        val transcription = sb.toString()
        // Blank text is reported as code -111, which generateSummaryFail turns into
        // CLOUD_FINISH_TOO_SHORT when no summary exists yet.
        if (transcription.isBlank()) {
            generateSummaryFail(recordFilesEntity, -111, "TooShortException", entity)
            summaryInProgress = false
            return
        }

        val rsp = fileRepository?.chatLlm(transcription, fileId, llmType, postId)
        AppLog.log("summary --> [$rsp]")
        // This check also catches a null response, in which case both the failure code and the
        // message are null.
        if (rsp !is FileBean.ChatLLMRsp) {
            generateSummaryFail(recordFilesEntity, rsp?.status, rsp?.msg, entity)
            summaryInProgress = false
            return
        }

        if (rsp.status == 0) {
            // Status 0 means the summary is still being generated: the state is stored again and
            // the task stays queued.
            AppLog.log("总结中...[${recordFilesEntity.fileName}] [${recordFilesEntity.key}]")
            RecordFilesRepository.INSTANCE.updateTransState(entity, TranscriptionState.CLOUD_SUMMARY)
            summaryInProgress = false
            return
        } else if (rsp.status == 1) {
            // Summary is ready; handled below
        } else if (rsp.status == -2) {
            // For status -2, data_post_id is stored when present so later requests send it; the
            // task stays queued and its state does not change.
            val dataPostId = rsp.data_post_id
            if (dataPostId != null) {
                TranscriptionDataRepository.INSTANCE.updatePostId(recordFilesEntity.key, dataPostId)
            }
            summaryInProgress = false
            return
        } else {
            generateSummaryFail(recordFilesEntity, rsp.status, rsp.msg, entity)
            summaryInProgress = false
            return
        }

        val dataResult = rsp.data_result
        val sb1 = StringBuilder()
        var name = ""
        var keywords = listOf<String>()
        // A successful status without data_result ends the call after a refresh, without removing
        // the task or changing its state.
        if (dataResult == null) {
            FlowEventBus.post("RefreshRecorderFiles","")
            summaryInProgress = false
            return
        } else if (llmType == FileBean.ChatLLMType.MEETING.type) {
            val meetingDataResult =
                JsonUtils.fromJson(dataResult, FileBean.MeetingDataResult::class.java)
            val header = meetingDataResult.header
            name = header.headline
            keywords = header.keywords.toMutableList()
            AppLog.log("MEETING:[${meetingDataResult.markdown}]")
            sb1.append(HomeStatusLiveData.markdown2PlainText(meetingDataResult.markdown, entity.sessionId))
        } else if (llmType == FileBean.ChatLLMType.CLASS.type) {
            val classDataResult = JsonUtils.fromJson(dataResult, FileBean.ClassDataResult::class.java)
            val header = classDataResult.header
            name = header.headline
            keywords = header.keywords.toMutableList()
            AppLog.log("CLASS:[${classDataResult.markdown}]")
            sb1.append(HomeStatusLiveData.markdown2PlainText(classDataResult.markdown, entity.sessionId))
        } else if (llmType == FileBean.ChatLLMType.CALL.type) {
            val callDataResult = JsonUtils.fromJson(dataResult, FileBean.CallDataResult::class.java)
            val header = callDataResult.header
            name = header.headline
            keywords = header.keywords.toMutableList()
            AppLog.log("CALL:[${callDataResult.markdown}]")
            sb1.append(HomeStatusLiveData.markdown2PlainText(callDataResult.markdown, entity.sessionId))
        } else if (llmType == FileBean.ChatLLMType.INTERVIEW.type) {
            val interviewDataResult = JsonUtils.fromJson(dataResult, FileBean.InterviewDataResult::class.java)
            val header = interviewDataResult.header
            name = header.headline
            keywords = header.keywords.toMutableList()
            AppLog.log("INTERVIEW:[${interviewDataResult.markdown}]")
            sb1.append(HomeStatusLiveData.markdown2PlainText(interviewDataResult.markdown, entity.sessionId))
        } else {
            val jsonListParse = JsonUtils.fromJson(dataResult, FileBean.SummaryDataResult::class.java)
            val header = jsonListParse.header
            name = header.headline
            keywords = header.keywords.toMutableList()
            AppLog.log("SUMMARY:[${jsonListParse.markdown}]")
            sb1.append(HomeStatusLiveData.markdown2PlainText(jsonListParse.markdown, entity.sessionId))
        }

        // Rereads the row after the network call so edits saved meanwhile are kept; if the record
        // is gone, only a refresh is posted and the task stays queued.
        val fileResult = RecordFilesRepository.INSTANCE.getFileByKey(entity.key)
        if (fileResult.isNullOrEmpty()) {
            FlowEventBus.post("RefreshRecorderFiles","")
            summaryInProgress = false
            return
        }
        val result = fileResult[0]

        if (result.summary.isBlank()) {
            result.summary = "${sb1}"
        } else {
            // A literal backslash followed by n, two characters rather than a newline, separates
            // the old text from the new; for example, summary A plus result B is stored as A,
            // backslash, n, B.
            result.summary = "${result.summary}\\n${sb1}"
        }

        // The headline and keywords fill only untouched fields: the name is replaced only if it
        // still equals the default for this session, and the keywords only if they are empty.
        if (result.fileName == AppStorageLocator.instance.defaultFileName(result.sessionId)) {
            result.fileName = name
        }

        if (result.keywords.isEmpty()) {
            result.keywords = keywords
        }

        // The state is set on entity too, but only result is persisted and posted.
        entity.transcriptionState = TranscriptionState.CLOUD_FINISH.value
        result.transcriptionState = TranscriptionState.CLOUD_FINISH.value
        AppLog.log("状态变更:[CLOUD_FINISH]")

        RecordFilesRepository.INSTANCE.updateSummary(result, result.summary)
        RecordFilesRepository.INSTANCE.updateFileName(result, result.fileName)
        RecordFilesRepository.INSTANCE.updateKeywords(result, result.keywords)
        RecordFilesRepository.INSTANCE.updateTransStateValue(result, result.transcriptionState)

        if (AudioDetailViewModel.curRecordFileEntity.value?.key == result.key) {
            AudioDetailViewModel.curRecordFileEntity.postValue(result)
        }

        // Besides generateSummaryFail, this success path is the only place that removes the head
        // of summaryTasks.
        if (summaryTasks.isNotEmpty()) {
            summaryTasks.removeAt(0)
        }
        FlowEventBus.post("RefreshRecorderFiles","")
        summaryInProgress = false
    }

    /**
     * Records a summary failure on entity, looks up TranscriptionData by the key of
     * recordFilesEntity, and drops the head of summaryTasks; resetting summaryInProgress is left
     * to the callers.
     */
    private suspend fun generateSummaryFail(
        recordFilesEntity: RecordFileEntity,
        errorCode: Int?,
        errorMsg: String?,
        entity: RecordFileEntity
    ) {
        entity.summaryErrorTip = ""
        // An existing summary takes precedence: the record moves to CLOUD_FINISH with an empty
        // tip. Otherwise, -111 gives CLOUD_FINISH_TOO_SHORT with no tip, and any other code gives
        // CLOUD_SUMMARY_FAIL with "msg:code", for example "null:null" when no response came back.
        if (entity.summary.isBlank()) {
            if (errorCode == -111) {
                entity.transcriptionState = TranscriptionState.CLOUD_FINISH_TOO_SHORT.value
            } else {
                entity.transcriptionState = TranscriptionState.CLOUD_SUMMARY_FAIL.value
                entity.summaryErrorTip =
                    if (errorCode == -100) AppContextHolder.getContext().resources.getString(R.string.network_errorServerUnkown)
                    else "${errorMsg}:${errorCode}"
            }
        } else {
            entity.transcriptionState = TranscriptionState.CLOUD_FINISH.value
        }
        AppLog.log("转写后生成总结失败:[$errorMsg] [${entity.transcriptionState}]")

        if (AudioDetailViewModel.curRecordFileEntity.value?.key == entity.key) {
            AudioDetailViewModel.curRecordFileEntity.postValue(entity)
        }

        RecordFilesRepository.INSTANCE.updateSummaryErrorTip(entity, entity.summaryErrorTip)
        RecordFilesRepository.INSTANCE.updateTransStateValue(entity, entity.transcriptionState)

        // Resets the post id to the current time and clears the summary file id, so the next
        // attempt sends a new post id and recomputes the md5.
        val transList = TranscriptionDataRepository.INSTANCE.getDataByKey(recordFilesEntity.key)
        if (transList.isNotEmpty()) {
            TranscriptionDataRepository.INSTANCE.updatePostId(entity.key, System.currentTimeMillis())
            TranscriptionDataRepository.INSTANCE.updateSummaryFileId(entity.key, "")
        }

        if (summaryTasks.isNotEmpty()) {
            summaryTasks.removeAt(0)
        }
        FlowEventBus.post("RefreshRecorderFiles","")
    }

    /**
     * Emits the pair (key, progress) on the TRANSCRIPTION_PROGRESS event; within this object it is
     * called only with 0, when an upload starts.
     */
    suspend fun postProgress(key: String, progress: Int) {
        FlowEventBus.post("TRANSCRIPTION_PROGRESS", Pair(key, progress))
    }

    /**
     * Entry point for callers outside a coroutine. It returns before the task is queued; the
     * duplicate check and the state write happen later on the IO dispatcher.
     */
    fun addEntity(fileEntity: RecordFileEntity) {
        GlobalScope.launch(Dispatchers.IO) {
            addUploadTask(fileEntity)
        }
    }
}
