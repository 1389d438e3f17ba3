package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.anew.flutter.bean.FlutterAudioData
import ai.albeto.android.albeto.anew.player.PlayState
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlin.math.log10
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog

/** The audio channel: converts, analyses, exports and plays recordings for Dart. */
object FlutterPlayAudioManager {
    private const val CHANNEL = "albeto.flutter/audio"

    // Dart -> app methods
    const val CONVERT_OPUS_2_PCM = "convertOpus2Pcm"
    const val CONVERT_OPUS_2_PCM_FROM_BYTES = "convertOpus2PcmFromBytes"
    const val CONVERT_OGG_2_PCM = "convertOgg2Pcm"
    const val PROCESS_PCM_FILE = "processPcmFile"
    const val EXPORT_WAV = "exportWav"
    const val GET_VAD_DATA = "getVADData"
    const val GET_VOICE_SEGMENTS = "getVoiceSegments"
    const val STOP_VAD = "stopVAD"
    const val PLAY = "play"
    const val PAUSE = "pause"
    const val RESUME = "resume"
    const val SEEK = "seek"
    const val SET_SPEED = "setSpeed"
    const val STOP = "stop"
    const val SET_NEED_NOTIFY_PROGRESS = "setNeedNotifyProgress"

    // argument keys of the methods above whose bodies are here (the converters read theirs)
    const val ARG_PCM_PATH = "pcmPath"
    const val ARG_FILE_KEY = "fileKey"
    const val ARG_AUDIO_PATH = "audioPath"
    const val ARG_AUDIO_TYPE = "audioType"
    const val ARG_DURATION = "duration"
    const val ARG_TIME = "time"
    const val ARG_SPEED = "speed"
    const val ARG_NEED_NOTIFY_PROGRESS = "needNotifyProgress"

    var methodChannel: MethodChannel? = null

    /** Dart turns the progress events off while it moves the position itself. */
    var needNotifyProgress = true
    var curTime = 0L
    var curAudioData: FlutterAudioData? = null
    @Volatile
    var stopVadFlag = false
    private var player: FlutterAudioPlayUtils? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun configMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).apply {
            setMethodCallHandler { call, result ->
                AppLog.info("audio channel: ${call.method}")
                when (call.method) {
                    CONVERT_OPUS_2_PCM -> launch(result) { convertOpus2Pcm(call, result) }
                    CONVERT_OPUS_2_PCM_FROM_BYTES -> launch(result) { convertOpus2PcmFromBytes(call, result) }
                    CONVERT_OGG_2_PCM -> launch(result) { convertOgg2Pcm(call, result) }
                    PROCESS_PCM_FILE -> launch(result) { processPcmFile(call, result) }
                    EXPORT_WAV -> launch(result) { exportWavBody(call, result) }
                    GET_VAD_DATA -> {
                        stopVadFlag = false
                        launch(result) { getVadDataBody(call.argument(ARG_PCM_PATH), result) }
                    }
                    GET_VOICE_SEGMENTS -> {
                        val pcmPath = call.argument<String>(ARG_PCM_PATH)
                        if (pcmPath == null) {
                            result.error("-1", "pcmPath is null", null)
                        } else {
                            stopVadFlag = false
                            launch(result) { getVoiceSegments(pcmPath, result) }
                        }
                    }
                    STOP_VAD -> {
                        stopVadFlag = true
                        result.success(true)
                    }
                    PLAY -> play(call, result)
                    PAUSE, RESUME, SEEK, STOP -> control(call, result)
                    SET_SPEED -> {
                        val speed = call.argument<Number>(ARG_SPEED)?.toFloat()
                        if (speed == null || speed <= 0f) {
                            result.error("-1", "speed error", null)
                        } else {
                            FlutterAudioPlayUtils.curSpeed = speed
                            player?.speed = speed
                            curAudioData?.let {
                                notifyPlayState(it, if (player?.isPlaying == true) PlayState.PLAY else PlayState.PAUSE, speed)
                            }
                            result.success(true)
                        }
                    }
                    SET_NEED_NOTIFY_PROGRESS -> {
                        needNotifyProgress = call.argument<Boolean>(ARG_NEED_NOTIFY_PROGRESS) ?: true
                        result.success(true)
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    /** Runs a handler's body off the main thread; what it throws is answered as an error. */
    private fun launch(result: MethodChannel.Result, body: suspend () -> Unit) {
        scope.launch {
            try {
                body()
            } catch (e: Exception) {
                AppLog.error(e, "audio channel")
                withContext(Dispatchers.Main) { result.error("-1", e.toString(), null) }
            }
        }
    }

    private fun play(call: MethodCall, result: MethodChannel.Result) {
        val fileKey = call.argument<String>(ARG_FILE_KEY)
        val audioPath = call.argument<String>(ARG_AUDIO_PATH)
        if (fileKey == null || audioPath == null || !File(audioPath).isFile) {
            result.error("-1", "fileKey or audioPath is null or audioPath not exists", null)
            return
        }
        player?.stop()
        val audioType = call.argument<String>(ARG_AUDIO_TYPE) ?: FlutterAudioPlayUtils.TYPE_PCM
        val duration = call.argument<Number>(ARG_DURATION)?.toInt()
            ?: FlutterAudioPlayUtils.durationOf(audioPath, audioType).toInt()
        val audioData = FlutterAudioData(fileKey, audioPath, audioType, duration)
        curAudioData = audioData
        curTime = 0
        player = FlutterAudioPlayUtils(audioData, FlutterPlayAudioListener()).apply {
            speed = FlutterAudioPlayUtils.curSpeed ?: 1f
            start()
        }
        notifyPlayState(audioData, PlayState.PLAY, FlutterAudioPlayUtils.curSpeed)
        result.success(true)
    }

    /** pause, resume, seek and stop act on the recording that play opened. */
    private fun control(call: MethodCall, result: MethodChannel.Result) {
        val current = player
        val audioData = curAudioData
        if (current == null || audioData == null) {
            result.error("-1", "no audio is open", null)
            return
        }
        when (call.method) {
            PAUSE -> {
                current.pause()
                notifyPlayState(audioData, PlayState.PAUSE, FlutterAudioPlayUtils.curSpeed)
            }
            RESUME -> {
                current.start()
                notifyPlayState(audioData, PlayState.PLAY, FlutterAudioPlayUtils.curSpeed)
            }
            SEEK -> {
                val time = call.argument<Number>(ARG_TIME)?.toLong()
                if (time == null || time < 0) {
                    result.error("-1", "time error", null)
                    return
                }
                current.seekTo(time)
                curTime = time
                notifyPlayProgress(audioData, audioData.duration, time.toInt())
            }
            STOP -> {
                current.stop()
                player = null
                curAudioData = null
                notifyPlayState(audioData, PlayState.IDLE, FlutterAudioPlayUtils.curSpeed)
            }
        }
        result.success(true)
    }

    /** Level of a frame of 16-bit little-endian PCM in dB below full scale (-Infinity for silence). */
    fun calculateFrameDbfs(frame: ByteArray): Double {
        val samples = frame.size / 2
        var sum = 0.0
        for (i in 0 until samples) {
            val s = (frame[2 * i].toInt() and 0xFF) or (frame[2 * i + 1].toInt() shl 8)
            sum += s.toDouble() * s
        }
        return 20 * log10(sqrt(sum / samples) / 32768.0)
    }

    class FrameData(val index: Int, val data: ByteArray, val isSpeech: Boolean)

    data class VoiceSegment(val startMs: Int, val endMs: Int)

    data class VoiceSegmentsData(
        val state: Int,
        val totalDurationMs: Int,
        val speechDurationMs: Int,
        val segments: List<VoiceSegment>,
    )

    /** total and the silence bounds are in seconds; state is -1 when stopped. */
    data class VadData(var state: Int, var total: Int, val silenceData: MutableList<SilenceData>)

    data class SilenceData(val start: Int, val end: Int)

    data class PlayProgressData(val fileKey: String, val total: Int, val cur: Int)

    data class PlayStateData(val fileKey: String, val state: Int, val speed: Float)
}
