/*
 * Keeps one shared playback session for a single recording and reports its progress, time text and
 * state to observers through LiveData. play prepares an AudioPlayUtils for a record and resets the
 * position without starting sound. start then runs it on a new single-thread executor, starts the
 * playback service and requests audio focus. pause shuts that executor down and keeps the resume
 * point, and stop ends the session. Audio focus loss calls pause through the listener registered
 * in init.
 */
package ai.albeto.android.albeto.anew.player

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.manager.BluetoothDeviceSearchManager
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.util.audioFocus.AudioFocusManager
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ThreadFactoryBuilder
import bundle.BundleBuilder
import analytics.Analytics
import logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import p.PlaybackRunnable
import format.formatDuration
import focus.AudioFocusCallback
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object PlayAudioManager {

    /**
     * Gates the listener's onProgress: progress callbacks that arrive while this is false are
     * dropped.
     */
    var isPlaying = false

    /**
     * Last position passed to updatePosition; onCompletion reports it unless the user has sought
     * to the end.
     */
    var currentPosition = 0L

    /**
     * Copied from the record in play, in milliseconds as seekToMillis treats it; both seek methods
     * scale against it.
     */
    var duration = 0L

    private var audioPlayUtils: AudioPlayUtils? = null

    /**
     * Null when nothing is loaded; play and stop use this to decide whether to reset speed and
     * state.
     */
    var currentRecord: RecordFileEntity? = null

    /**
     * 是否播放结束
     */
    var isAtEnd = false

    /**
     * 播放进度
     */
    val progressLiveData = MutableLiveData<Pair<RecordFileEntity?, Long>>(Pair(null,0L))

    /**
     * 播放时间的文案
     *
     * [RecordFileEntity]:null -> 标识通用,没有绑定对象
     */
    val timeTextLiveData = MutableLiveData<Pair<RecordFileEntity?,String>>(Pair(null,"- -"))

    /**
     * 播放状态
     *
     * [RecordFileEntity]:null -> 标识通用,没有绑定对象
     */
    val playStateLiveData = MutableLiveData<Pair<RecordFileEntity?,PlayState>>(Pair(null, PlayState.IDLE))

    /**
     * Latest state per record key; a null entity is stored under the empty-string key by
     * setPlayState.
     */
    val playStates = mutableMapOf<String, PlayState>()

    /**
     * AudioFocusManager.instance must already hold a value when this object is first used, or the
     * !! throws.
     */
    init {
        val listener = object : AudioFocusCallback {
            override fun onPause() {
                //暂停
                AppLog.d("暂停")
                pause()
            }
        }
        AudioFocusManager.apply {
            val audioFocusManager = instance.value!!
            if (!audioFocusManager.listeners.contains(listener)) {
                audioFocusManager.listeners.add(listener)
            }
        }
    }

    /**
     * Calling play again for the record already loaded does nothing, so the caller must use start
     * to resume it.
     */
    fun play(recordFile: RecordFileEntity) {
        if(currentRecord != null && currentRecord?.key == recordFile.key) {
            return
        }
        // Switching records stops the old player and moves its state to IDLE, which also clears
        // the progress LiveData. It then resets the speed to 1x.
        currentRecord?.let { recordFileEntity->
            if (recordFileEntity.key != recordFile.key) {
                //先关闭之前的录音
                audioPlayUtils?.stop()
                isPlaying = false

                setPlayState(currentRecord, PlayState.IDLE)

                AudioPlayUtils.speedProgress.value = 15
                AudioPlayUtils.curSpeed.value = 1f
            }
        }

        // First play after stop (or ever) also resets speed, so each new session starts at 1x.
        if(currentRecord == null) {
            AudioPlayUtils.speedProgress.value = 15
            AudioPlayUtils.curSpeed.value = 1f//每次播放 默认速率 1.0
        }

        Analytics.firebaseAnalytics.logEvent("play_recording", BundleBuilder(7).bundle as Bundle)
        currentRecord = recordFile
        duration = recordFile.duration

        val duration = duration.formatDuration()

        // Captures the formatted total so completion can show the full length when playback ended
        // via a seek to the end.
        class MyPlaybackListener(val formattedDuration: String) : AudioPlayUtils.PlayListener {

            // Runs from the playback side; updatePosition uses postValue, so calling it off the
            // main thread is allowed.
            override fun onProgress(recordFiles: RecordFileEntity, position: Long) {
                if (!isPlaying) {
                    return
                }
                updatePosition(position)
            }

            override fun onCompletion(recordFiles: RecordFileEntity) {
                timeTextLiveData.postValue(Pair(currentRecord, if (isAtEnd) formattedDuration else currentPosition.formatDuration()))
                progressLiveData.postValue(Pair(currentRecord, if (isAtEnd) this@PlayAudioManager.duration else currentPosition))

                // Only a record that was PLAY moves to END, so a completion callback after pause
                // or stop does not overwrite that state.
                val state = playStates[recordFiles.key]
                if (state == PlayState.PLAY) {
                    this@PlayAudioManager.setPlayState(recordFiles, PlayState.END)
                }
            }
        }
        // Replaces the player without starting it; position is reset to 0 so observers show the
        // new record from the start.
        audioPlayUtils = AudioPlayUtils(recordFile, MyPlaybackListener(duration))
        updatePosition(0L)
        AppLog.d("总时间的时间戳: ${this.duration}  格式化后的时间 $duration")
    }

    fun setPlayState(entity: RecordFileEntity?, state: PlayState) {
        AppLog.d("notifyPlayState --> [$state]")
        var key = entity?.key
        if(key == null) {
            key = ""
        }

        playStates[key] = state

        // LiveData is set on the main thread, while playStates is updated at once on the caller's
        // thread.
        GlobalScope.launch (Dispatchers.Main) {
            // IDLE also clears progress to (null, 0).
            if(state == PlayState.IDLE) {
                progressLiveData.value = Pair(null,0L)
            }

            playStateLiveData.setValue(Pair(entity,state))
        }
    }

    /**
     * Interrupts the playback thread by shutting its executor down and saves playedPosition as
     * resumePosition, so the next start continues from there.
     */
    fun pause() {
        audioPlayUtils?.let {
            it.executor?.shutdownNow()
            it.executor = null
            it.resumePosition = it.playedPosition
        }
        isPlaying = false
        setPlayState(currentRecord, PlayState.PAUSE)
    }

    /**
     * Reapplies the shared speed to the current player before a new playback thread starts.
     */
    fun start() {
        AudioPlayUtils.curSpeed.value?.let {
            AppLog.d("AudioPlayUtils.curSpeed:[${AudioPlayUtils.curSpeed.value}]")
            audioPlayUtils?.let { endUtils ->
                AudioPlayUtils.curSpeed.value = it
                endUtils.speed = it
            }
        }
        audioPlayUtils?.let {
            // The service is started only when it is not already running and the app is not in the
            // background.
            if (!PlayAudioService.isRunning && !BluetoothDeviceSearchManager.inBackground) {
                val intent = Intent(AppContextHolder.getContext(), PlayAudioService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppContextHolder.getContext().startForegroundService(intent)
                } else {
                    AppContextHolder.getContext().startService(intent)
                }
            }

            // 在单线程的线程池中执行播放任务
            val runnable = PlaybackRunnable(it)
            val threadName = it.tag + "play-" + runnable.hashCode()
            AppLog.i("$threadName-threadName")
            val nameFormat = "tnt-$threadName-${System.currentTimeMillis()}-%d"
            // Each start builds a fresh one-thread pool with a one-slot queue and AbortPolicy; it
            // is stored on the player so pause can shut it down.
            val threadFactory = ThreadFactoryBuilder().setNameFormat(nameFormat).build()
            val executor = ThreadPoolExecutor(
                1, 1, 0L, TimeUnit.MILLISECONDS,
                LinkedBlockingQueue<Runnable>(1), threadFactory,
                ThreadPoolExecutor.AbortPolicy()
            )
            it.executor = executor
            executor.execute(runnable)
        }

        // State becomes PLAY even if no player is loaded.
        isPlaying = true
        setPlayState(currentRecord, PlayState.PLAY)

        // Requests full media focus; the result is only logged and does not stop playback.
        AudioFocusManager.apply {
            val audioFocusManager = instance.value!!
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
                val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusManager.focusChangeListener)
                    .build()
                val requestAudioFocus = audioFocusManager.audioManager.requestAudioFocus(request)
                AppLog.d("请求音频焦点结果 $requestAudioFocus")
            } else {
                val requestAudioFocus = audioFocusManager.audioManager.requestAudioFocus(
                    audioFocusManager.focusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
                AppLog.d("请求音频焦点结果 $requestAudioFocus")
            }
        }

    }

    /**
     * Input is clamped to 0..1. For example, 0.5 with duration 60000 seeks to 30000, and only
     * exactly 1 marks isAtEnd.
     */
    fun seekToFraction(percent: Float) {
        AppLog.d("seek --> $percent")
        var fraction = percent
        if (fraction > 1f) {
            fraction = 1f
        } else if (fraction < 0f) {
            fraction = 0f
        }
        isAtEnd = fraction == 1f
        audioPlayUtils?.seekTo((fraction * duration).toLong()) // 时长
    }

    fun seekToMillis(millis: Long) {
        AppLog.d("seekMillSecond --> $millis")
        // With duration 0, any positive millis gives Infinity, which clamps to 1 and sets isAtEnd.
        val f = millis * 1f / duration
        val fraction = if (f > 1f) 1f else if (f < 0f) 0f else f
        isAtEnd = fraction == 1f
        audioPlayUtils?.seekTo(millis)
    }

    fun updatePosition(position: Long) {
        currentPosition = position
        progressLiveData.postValue(Pair(currentRecord,position))
        timeTextLiveData.postValue(Pair(currentRecord,position.formatDuration()))
    }

    fun setSpeed(speed: Float) {
        audioPlayUtils?.let {
            AudioPlayUtils.curSpeed.value = speed
            it.speed = speed
        }
    }

    /**
     * reset=true gives IDLE, which clears progress; false gives END. Clearing currentRecord makes
     * the next play reset speed.
     */
    fun stop(reset: Boolean) {
        audioPlayUtils?.stop()
        isPlaying = false
        setPlayState(currentRecord, if (reset) PlayState.IDLE else PlayState.END)
        currentRecord = null
    }
}
