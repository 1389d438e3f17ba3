/*
 * Checks over the network whether the user may transcribe a recording of a given length, and
 * reports each outcome only as a FlowEventBus event for the UI to handle. Also tracks whether the
 * transcript list should follow playback. Auto-scroll comes back either ten seconds after a manual
 * scroll or as soon as a PROGRESS_TRACK event arrives, and one shared job holds the pending timer.
 * The event listeners start in onCreate, so refresh and progress events only take effect after it
 * has run.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.api.bean.UserBean
import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionDataRepository
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionStateData
import ai.albeto.android.albeto.anew.manager.TranscriptionManager
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import dispatchers.CoroutineDispatchers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog

class TranscriptionViewModel(
    dispatchers: CoroutineDispatchers,
    fileRepository: FileRepository,
    private val userRepository: UserRepository
) :
    BaseViewModel(dispatchers) {
    /**
     * The single pending auto-scroll timer; timeResetAutoScroll replaces it and a PROGRESS_TRACK
     * event cancels it.
     */
    private var progressJob: Job? = null

    /**
     * Starts as null, distinct from false, until ExportSoundPlusAudio sets it.
     */
    private val loadingState = MutableLiveData<Boolean?>(null)
    val loading: LiveData<Boolean?>
        get() = loadingState

    var lastPlayTime: Long = -1
    var curPlayIndex: Int = -1
    var isPlayAutoScroll: Boolean = true

    /**
     * duration is compared against server seconds times 1000, so it is in milliseconds. Each
     * outcome posts exactly one result event and stops; the loading overlay is shown only around
     * the user request.
     */
    fun checkLeftSec(duration: Long, needReTrans: Boolean) {
        launchIo {
            // Without either connection no request is made, and only the need-network event is
            // posted.
            if (NetworkUtils.isConnected() || NetworkUtils.isWifiConnected()) {
                FlowEventBus.post("SHOW_LOADING_DashboardActivity", true)
                val response = userRepository.getUser()
                FlowEventBus.post("SHOW_LOADING_DashboardActivity", false)
                if (response.isSuccess() && response is UserBean.GetUserRsp) {
                    // Expiry times and quotas from the server are in seconds
                    if ((response.data_user.expire_time ?: 0L) * 1000 < System.currentTimeMillis()
                        && (response.data_user.expire_time_traffic ?: 0L) * 1000 < System.currentTimeMillis()
                    ) {
                        // Reached only when both expiry times have passed. A missing expiry counts
                        // as 0 and so as expired; for example, expire_time 1,000 s becomes
                        // 1,000,000 ms, long before now.
                        FlowEventBus.post("TranscriptionViewModel-SHOW_NOT_MEMBERSHIP", "")
                        return@launchIo
                    }
                    // Both remaining quotas are summed before comparing. For example, 30 s plus 0
                    // s gives 30,000 ms, so a 45,000 ms recording posts the not-enough event with
                    // seconds_total as its payload.
                    if (((response.data_user.seconds_left ?: 0L) + (response.data_user.seconds_left_traffic
                            ?: 0L)) * 1000 < duration
                    ) {
                        FlowEventBus.post("TranscriptionViewModel-SHOW_SEC_NOT_ENOUGH", response.data_user.seconds_total ?: 0L)
                        return@launchIo
                    }
                    // Passing every check posts the confirm event, carrying needReTrans.
                    FlowEventBus.post("TranscriptionViewModel-SHOW_CONFIRM", needReTrans)
                } else {
                    // Also reached when the call succeeds but the response is not a GetUserRsp.
                    FlowEventBus.post("TranscriptionViewModel-GET_USER_INFO_FAIL", "")
                }
            } else {
                FlowEventBus.post("TranscriptionViewModel-neednetwork", "")
            }
        }
    }

    /** Auto-scroll comes back 10 s after the user scrolled the list (unless a progress track comes first). */
    fun timeResetAutoScroll() {
        // Cancelling first leaves only one timer, so each new scroll restarts the full 10 s
        // countdown.
        progressJob?.cancel()
        progressJob = launchIoWithJob { TimeResetAutoScroll(this).run() }
    }

    /** Makes the playback's SoundPlus audio (the loading shows while it runs). */
    fun exportSoundPlusAudio() {
        launchIo { ExportSoundPlusAudio(this).run() }
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.log("TranscriptionViewModel onCreate")
        viewModelScope.launch {
            FlowEventBus.eventFlow<String>("TranscriptionViewModel-refresh").collect { key ->
                AppLog.log("REFRESH")
                // postValue is used because this runs off the main thread. Only the first matching
                // record is published, and an empty result changes nothing.
                launchIo {
                    val list = RecordFilesRepository.INSTANCE.getFileByKey(key)
                    if (list.isNotEmpty()) {
                        (AudioDetailViewModel.curRecordFileEntity as MutableLiveData<RecordFileEntity>).postValue(list[0])
                    }
                }
            }
        }

        viewModelScope.launch {
            FlowEventBus.eventFlow<String>("PROGRESS_TRACK").collect {
                AppLog.log("PROGRESS_TRACK")
                // Stops any pending timer, since a progress event restores auto-scroll at once.
                progressJob?.let {
                    it.cancel()
                    progressJob = null
                }
                isPlayAutoScroll = true
            }
        }
    }

    companion object {
        var initialized = false

        /** The scroll tips were shown (and closed) once. */
        var shownScrollTips = false
    }

    /**
     * Queues a transcription. It first stores a state record keyed by the recording's key, with
     * the chosen language, model type and re-transcribe flag, stamped with the current time. Only
     * then does it hand the entity to TranscriptionManager.
     */
    class StartTranscription(
        private val entity: RecordFileEntity,
        private val type: FileBean.ChatLLMType,
        private val lan: String,
        private val needReTrans: Boolean,
    ) {
        suspend fun run() {
            val data = TranscriptionStateData(
                fileName = entity.key,
                language = lan,
                isNeetReTranscribe = needReTrans,
                chatLLMType = type.type,
                createTimestamp = System.currentTimeMillis(),
                taskTag = "",
                ownerId = ""
            )
            TranscriptionDataRepository.INSTANCE.insertData(data)
            TranscriptionManager.addEntity(entity)
        }
    }

    class TimeResetAutoScroll(private val viewModel: TranscriptionViewModel) {
        suspend fun run() {
            // A cancellation during this delay, from a newer scroll or a progress event, skips the
            // reset.
            delay(10_000)
            viewModel.isPlayAutoScroll = true
        }
    }

    class ExportSoundPlusAudio(private val viewModel: TranscriptionViewModel) {
        suspend fun run() {
            // LiveData.value may only be set on the main thread, so each update switches to Main.
            withContext(Dispatchers.Main) {
                viewModel.loadingState.value = true
            }
            withContext(Dispatchers.Main) {
                viewModel.loadingState.value = false
            }
        }
    }
}
