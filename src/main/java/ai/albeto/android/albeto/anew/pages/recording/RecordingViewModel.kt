package ai.albeto.android.albeto.anew.pages.recording

import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.manager.TntManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torsatec.penblesdk.Constants.RecScene
import dispatchers.CoroutineDispatchers
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import livedata.postState
import livedata.setState
import ui.RecordingViewState

/**
 * The recording screen: follows the pen's recording (running, paused or ended), counts the time
 * recorded, and keeps the decibels the pen reports for the waveform.
 */
class RecordingViewModel(coroutineDispatchers: CoroutineDispatchers) : BaseViewModel(coroutineDispatchers) {
    val viewState = MutableLiveData(RecordingViewState())

    /** RECORDING or PAUSED; null while no recording runs. */
    val recordStatus = MutableLiveData<RecordStatus?>(null)
    val recordingState = MutableLiveData(false)
    val sceneText = MutableLiveData("")

    /** Fires when the pen left a command of this screen unanswered. */
    val timerLive = SingleLiveEvent<Unit>()

    var recordScene: RecScene? = null

    /** The recording's source when the screen ends it: the app. */
    val deviceRecordingType = TntManager.RECORD_SOURCE

    /** The time recorded before the current run (ms), as kept at the last pause. */
    var recordTimestamp = PreferencesUtil.getInstance().getLong("record_timestamp_key")

    /** The decibels the pen reported and the waveform has not drawn yet. */
    val decibelQueue = ConcurrentLinkedQueue<Double>()

    private var ticker: Job? = null

    override fun onCreate() {
        super.onCreate()
        viewModelScope.launch {
            FlowEventBus.eventFlow<Double>("DeviceReceiveDecibel").collect { dbHistory.add(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        ticker = viewModelScope.launch {
            while (isActive) {
                follow()
                delay(TICK_MS)
            }
        }
    }

    override fun onPause() {
        ticker?.cancel()
        super.onPause()
    }

    /** Takes the pen's state: the status, and the time recorded while it runs. */
    private fun follow() {
        val manager = TntManager.getInstance()
        val status = when {
            manager.isPaused -> RecordStatus.PAUSED
            manager.isDeviceRecording() -> RecordStatus.RECORDING
            else -> null
        }
        val now = System.currentTimeMillis()
        if (status != recordStatus.value) {
            when {
                // a new recording (a screen opened again goes on counting the one it counted)
                status == RecordStatus.RECORDING && manager.lastSessionId != countedSession -> {
                    countedSession = manager.lastSessionId
                    recordTimestamp = 0L
                    dbHistory.clear()
                    runStart = now
                }
                status == RecordStatus.RECORDING && runStart == 0L -> runStart = now
                status != RecordStatus.RECORDING && runStart != 0L -> {
                    recordTimestamp += now - runStart
                    runStart = 0L
                    PreferencesUtil.getInstance().putLong("record_timestamp_key", recordTimestamp)
                }
            }
            recordStatus.value = status
            recordingState.value = status == RecordStatus.RECORDING
        }
        val progress = recordTimestamp + if (status == RecordStatus.RECORDING && runStart != 0L) now - runStart else 0L
        viewState.setState { copy(progress = progress) }
    }

    /**
     * Runs a command to the pen; when the pen's state has not changed [ANSWER_MS] after it,
     * timerLive tells the screen.
     */
    fun launchProcessWithDelay(block: suspend () -> Unit) {
        val before = recordStatus.value
        launchIo {
            block()
            delay(ANSWER_MS)
            if (recordStatus.value == before) timerLive.postValue(Unit)
        }
    }

    /** The decibels of the recording so far, for the waveform of a screen opened again. */
    fun recoverDBData() {
        viewState.postState { copy(dbList = dbHistory.toList()) }
    }

    /** Ends the recording and deletes it, on the pen and on the phone. */
    fun endRecordAndDelete() {
        launchIo { TntManager.getInstance().endRecord(flag = true, deviceRecordingType = deviceRecordingType) }
    }

    companion object {
        private const val TICK_MS = 100L
        private const val ANSWER_MS = 3000L

        /** The recording counted, and the start of its current run (0 while it doesn't run); kept while the screen is away. */
        private var countedSession = 0L
        private var runStart = 0L

        /** The decibels of the recording in progress (kept while the screen is away). */
        val dbHistory: MutableList<Double> = java.util.Collections.synchronizedList(ArrayList())
    }
}
