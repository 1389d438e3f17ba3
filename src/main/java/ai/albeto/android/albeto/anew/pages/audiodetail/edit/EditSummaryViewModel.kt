/*
 * Generates AI content such as summaries and meeting notes for the record file currently held in
 * AudioDetailViewModel.curRecordFileEntity, and saves edited content back. generateAiContent joins
 * the transcription text, hashes it into an id, and polls fileRepository.chatLlm on an IO
 * coroutine until it gets a final status. It sends the resolved markdown and button-state changes
 * out through FlowEventBus. saveAiContent writes the text to the local database and then to the
 * cloud, and only then sets saveDone on the main thread. The generating flag is the polling loop's
 * condition, and buttonDisabled mirrors whether that loop is running.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.edit

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.manager.sync.CloudUploadManager
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.AppContextHolder

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import bundle.BundleBuilder

import hash.md5

import analytics.Analytics

import logging.AppLog

import dispatchers.CoroutineDispatchers

import ai.albeto.android.albeto.common.util.JsonUtils

import home.HomeStatusLiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class EditSummaryViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    val fileRepository: FileRepository,
) : BaseViewModel(coroutineDispatchers) {

    /**
     * The loop checks this before each request, so setting it to false from outside stops polling
     * at the next iteration instead of cutting off a request already in flight.
     */
    var generating = false

    /**
     * Becomes true only after the database update and the cloud update have both returned.
     */
    private val saveDone = MutableLiveData(false)
    val saveDoneLiveData: LiveData<Boolean> = saveDone

    /**
     * Set to true when generation starts and back to false once the polling loop exits; the
     * AI_BTN_DISABLE event carries the same value.
     */
    private val buttonDisabled = MutableLiveData(false)
    val buttonDisabledLiveData: LiveData<Boolean> = buttonDisabled

    /**
     * Does nothing if no record file is currently selected.
     */
    fun generateAiContent(
        chatLLMType: FileBean.ChatLLMType
    ) {
        val localRecordFile = AudioDetailViewModel.curRecordFileEntity.value
        localRecordFile?.let { recordFileEntity ->
            launchIo {
                // The button is disabled and generating is set before the first request, so
                // observers see the disabled state for the whole polling period.
                buttonDisabled.postValue(true)
                FlowEventBus.post("AI_BTN_DISABLE", true)
                generating = true
                // Starts as the current time in milliseconds and is replaced by the server's
                // data_post_id when a status -2 reply asks for a regenerate.
                var regeneratePostId = System.currentTimeMillis()
                val contentBuilder = StringBuilder()
                val transcriptionArr = recordFileEntity.transcription
                // Segments are joined with no separator, so segments "Hi" and "there" are sent as
                // "Hithere".
                for (transcription in transcriptionArr) {
                    contentBuilder.append(transcription.content)
                }
                // Hashing the joined transcript means the same text always produces the same
                // fileId.
                val fileId = contentBuilder.toString().md5()
                // Status 0 waits 3 s and asks again. Status 1 renders the result, and status -2
                // with a post id waits 3 s and retries with that id. Every other reply shows a
                // toast, and any path that does not continue ends the loop.
                while (generating) {
                    val rsp =  fileRepository.chatLlm(
                        contentBuilder.toString(),
                        fileId,
                        chatLLMType.type,
                        regeneratePostId
                    )
                    AppLog.d("summary --> [" + rsp + "]")
                    // This check applies to any response type; the later branches also require a
                    // ChatLLMRsp.
                    if (rsp.status == 0) {
                        // Still being generated: poll again
                        delay(3000)
                        continue
                    } else if (rsp is FileBean.ChatLLMRsp && (rsp.status == 1)) {
                        // If data_result is null, the loop ends without posting any markdown.
                        rsp.data_result?.let {
                            // The builder still holds the transcript, so it is cleared here to
                            // keep the transcript out of the posted markdown.
                            contentBuilder.setLength(0)
                            // Each branch parses the JSON into its own result class and resolves
                            // its markdown against the session id. Types not listed fall to else,
                            // which leaves the builder empty, so an empty string is posted.
                            when (chatLLMType) {
                                FileBean.ChatLLMType.SUMMARY -> {
                                    val summaryDataResult =
                                        JsonUtils.fromJson(
                                            it,
                                            FileBean.SummaryDataResult::class.java
                                        )
                                    AppLog.d("SUMMARY:[" + summaryDataResult.markdown + "]")
                                    contentBuilder.append(
                                        HomeStatusLiveData.resolveMarkdown(
                                            summaryDataResult.markdown,
                                            recordFileEntity.sessionId
                                        )
                                    )
                                }

                                FileBean.ChatLLMType.MEETING -> {
                                    val meetingDataResult =
                                        JsonUtils.fromJson(
                                            it,
                                            FileBean.MeetingDataResult::class.java
                                        )
                                    AppLog.d("MEETING:[" + meetingDataResult + "]")
                                    contentBuilder.append(
                                        HomeStatusLiveData.resolveMarkdown(
                                            meetingDataResult.markdown,
                                            recordFileEntity.sessionId
                                        )
                                    )
                                }

                                FileBean.ChatLLMType.CLASS -> {
                                    val classDataResult =
                                        JsonUtils.fromJson(
                                            it,
                                            FileBean.ClassDataResult::class.java
                                        )
                                    AppLog.d("CLASS:[" + classDataResult + "]")
                                    contentBuilder.append(
                                        HomeStatusLiveData.resolveMarkdown(
                                            classDataResult.markdown,
                                            recordFileEntity.sessionId
                                        )
                                    )
                                }

                                FileBean.ChatLLMType.CALL -> {
                                    val callDataResult =
                                        JsonUtils.fromJson(
                                            it,
                                            FileBean.CallDataResult::class.java
                                        )
                                    AppLog.d("CALL:[" + callDataResult + "]")
                                    contentBuilder.append(
                                        HomeStatusLiveData.resolveMarkdown(
                                            callDataResult.markdown,
                                            recordFileEntity.sessionId
                                        )
                                    )
                                }

                                FileBean.ChatLLMType.INTERVIEW -> {
                                    val callDataResult =
                                        JsonUtils.fromJson(
                                            it,
                                            FileBean.InterviewDataResult::class.java
                                        )
                                    AppLog.d("CALL:[" + callDataResult + "]")

                                    contentBuilder.append(
                                        HomeStatusLiveData.resolveMarkdown(
                                            callDataResult.markdown,
                                            recordFileEntity.sessionId
                                        )
                                    )
                                }

                                else -> {}
                            }
                            // Posted once for each successful response, right before the loop
                            // ends.
                            FlowEventBus.post("APPEND_MARKDOWN", contentBuilder.toString())
                        }

                    } else if (rsp is FileBean.ChatLLMRsp && (rsp.status == -2)) {
                        // Regenerate with the post id returned by the server
                        val postId = rsp.data_post_id
                        // If no post id comes back, the code falls through to end the loop with no
                        // toast and no retry.
                        if (postId != null) {
                            delay(3000)
                            regeneratePostId = postId
                            continue
                        }
                    } else {
                        // Status -111 gets a localized message. Any other status shows the server
                        // message joined to the status, so msg "busy" with status 5 shows
                        // "busy:5".
                        if (rsp.status != null && rsp.status == -111) {
                            val msg = AppContextHolder.getContext().resources.getString(R.string.Unable_to_generate_summary)
                            FlowEventBus.post(
                                "SHOW_TOAST_DashboardActivity",
                                msg
                            )
                        } else {
                            FlowEventBus.post(
                                "SHOW_TOAST_DashboardActivity",
                                rsp.msg + ":" + rsp.status
                            )
                        }
                    }
                    // Every branch that does not call continue ends up here.
                    generating = false
                }
                // Runs only after the loop has exited, which re-enables the button for both the
                // LiveData observers and the event bus listeners.
                buttonDisabled.postValue(false)
                FlowEventBus.post("AI_BTN_DISABLE", false)
            }
        }
    }

    /**
     * Does nothing if no record file is currently selected.
     */
    fun saveAiContent(content: String) {
        val localRecordFile = AudioDetailViewModel.curRecordFileEntity.value
        localRecordFile?.let { recordFileEntity ->
            launchIo {
                Analytics.firebaseAnalytics.logEvent("edit_summary_save", BundleBuilder(7).bundle as Bundle)
                // The in-memory entity is updated first, so the cloud upload below receives the
                // new summary as well as the explicit aiContent.
                recordFileEntity.summary = content
                // 更新本地内容到数据库中
                val instance = RecordFilesRepository.INSTANCE
                // The local database is written before the cloud upload, so the local copy is
                // updated even if the upload step fails.
                instance.updateSummary(recordFileEntity, content)
                AppLog.d("数据库保存成功,刷新数据")
                // 更新到云端
                CloudUploadManager.updateModifyFile(recordFileEntity, aiContent = content)
                // Setting LiveData.value requires the main thread, which is why this switches
                // context, unlike the postValue calls in generateAiContent.
                withContext(Dispatchers.Main) {
                    saveDone.value = true
                }
            }
        }
    }

    /**
     * Only logs the call and then hands off to the base class cleanup; marking it final stops
     * subclasses from overriding it.
     */
    final override fun onDestroy() {
        AppLog.d("onDestroy")
        super.onDestroy()
    }
}
