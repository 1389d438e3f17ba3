/*
 * Uploads a file for a web component and reports progress through the observable state LiveData.
 * uploadFile starts a coroutine in the view model scope, posts Started, rejects files over the SDK
 * size limit, then uploads through UploadApi. If the server returns a job id, checkState keeps
 * asking for the job state until it reports finished. Every state for one upload carries the same
 * randomId, and the handler posts any exception thrown in the coroutine as Failed.
 */
package sdk.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vocai.sdk.VocaiLog
import com.vocai.sdk.VocaiSdk
import com.vocai.sdk.model.NavigateMessage
import state.UploadState
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import localization.Strings
import web.upload.UploadApi

class WebComponentViewModel : ViewModel() {

    private val uploader = UploadApi()

    val state = MutableLiveData<UploadState>()

    // Polls the job state until the server reports it as finished.
    private suspend fun checkState(
        msgType: Int,
        jobId: String,
        randomId: String,
        tag: String,
        scope: CoroutineScope
    ) {
        VocaiLog.log("checkState $msgType jobId:${jobId} randomId:${randomId}")
        val request = scope.async {
            uploader.fetchState(jobId)
        }
        val result = request.await()
        VocaiLog.log("checkState $msgType jobId:${jobId} randomId:${randomId} result:${result}")
        if (result.finished) {
            state.postValue(UploadState.Finished(msgType, randomId, result.url.orEmpty(), tag))
        } else {
            // When the job is not finished, it asks again with the same arguments, and each call
            // waits for the previous response first.
            checkState(msgType, jobId, randomId, tag, scope)
        }
    }

    fun uploadFile(msg: NavigateMessage, file: File, msgType: Int, tag: String) {

        // A nanosecond timestamp as text lets observers tell concurrent uploads apart.
        val randomId = System.nanoTime().toString()
        val exceptionHandler = CoroutineExceptionHandler { _, t ->
            state.postValue(UploadState.Failed(msgType, randomId, t))
        }

        viewModelScope.launch(exceptionHandler) {

            state.postValue(UploadState.Started(msgType, randomId, tag))

            if (file.exists() && file.isFile) {
                val fileSize = file.length()
                val limit = VocaiSdk.getInstance().tokenExpiry
                // This is the limit in whole megabytes for the message, e.g. a limit of 10485760
                // bytes gives 10.
                val limitSize = limit / 1024 / 1024
                if (fileSize > limit) {
                    val errorMessage =
                        Strings.getString("key_media_limit_exceed").replace("%@", "${limitSize}MB")
                    state.postValue(UploadState.Failed(-1, randomId, Throwable(errorMessage)))
                    return@launch
                }

            }

            val request = async {
                uploader.uploadFile(msg, file)
            }
            val result = request.await()

            VocaiLog.log("upload $msgType result->$result")
            // With a job id, the URL comes from polling checkState; without one, the URL in the
            // upload response is final.
            if (!result.jobId.isNullOrEmpty()) {
                checkState(msgType, result.jobId, randomId, tag, this)
            } else {
                state.postValue(UploadState.Finished(msgType, randomId, result.url.orEmpty(), tag))
            }

        }

    }

}
