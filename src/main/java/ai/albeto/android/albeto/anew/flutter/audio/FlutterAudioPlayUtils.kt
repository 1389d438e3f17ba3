package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.anew.flutter.bean.FlutterAudioData
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.PlaybackParams
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.RandomAccessFile
import logging.AppLog

/**
 * Plays a recording for the Flutter UI: 16 kHz 16-bit mono PCM, bare or in a WAV, through an
 * AudioTrack on a thread of its own, from resumePosition (ms) at speed. After each chunk it tells
 * the listener the position reached, and at the file's end that playing stopped, on the main
 * thread.
 */
class FlutterAudioPlayUtils(val audioData: FlutterAudioData, private val listener: PlayListener) {

    interface PlayListener {
        fun playProgress(audioData: FlutterAudioData, time: Long)

        fun stopPlay(audioData: FlutterAudioData)
    }

    companion object {
        const val TYPE_PCM = "pcm"
        const val TYPE_WAV = "wav"
        private const val SAMPLE_RATE = 16000
        private const val BYTES_PER_MS = SAMPLE_RATE * 2 / 1000
        // 100 ms a chunk
        private const val CHUNK_BYTES = BYTES_PER_MS * 100

        /** The speed Dart chose last; every recording opened after plays at it. */
        var curSpeed: Float? = null

        private fun headerBytes(audioType: String) = if (audioType == TYPE_WAV) 44L else 0L

        fun durationOf(audioPath: String, audioType: String): Long =
            (File(audioPath).length() - headerBytes(audioType)) / BYTES_PER_MS
    }

    @Volatile
    var resumePosition = 0L

    @Volatile
    var playedPosition = 0L

    @Volatile
    private var thread: Thread? = null

    @Volatile
    private var audioTrack: AudioTrack? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    var speed = 1f
        set(value) {
            field = value
            audioTrack?.playbackParams = PlaybackParams().setSpeed(value)
        }

    val isPlaying: Boolean
        get() = thread != null

    fun start() {
        if (thread != null) return
        val from = resumePosition
        Thread({ play(from) }, "flutter-play-${audioData.fileKey}").also { thread = it }.start()
    }

    /** Stops the thread after the chunk it is writing (a paused track lets a blocked write go). */
    fun pause() {
        thread?.let {
            thread = null
            it.interrupt()
            audioTrack?.pause()
            it.join()
        }
        resumePosition = playedPosition
    }

    fun seekTo(time: Long) {
        val playing = isPlaying
        pause()
        resumePosition = time
        playedPosition = time
        if (playing) start()
    }

    fun stop() {
        pause()
        resumePosition = 0
    }

    private fun play(from: Long) {
        val format = AudioFormat.Builder()
            .setSampleRate(SAMPLE_RATE)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
            .build()
        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setAudioFormat(format)
            .setBufferSizeInBytes(
                AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            )
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
        audioTrack = track
        var ended = false
        try {
            track.playbackParams = PlaybackParams().setSpeed(speed)
            track.play()
            RandomAccessFile(audioData.audioPath, "r").use { file ->
                val header = headerBytes(audioData.audioType)
                file.seek(header + from * BYTES_PER_MS)
                val buffer = ByteArray(CHUNK_BYTES)
                while (!Thread.currentThread().isInterrupted) {
                    val read = file.read(buffer)
                    if (read <= 0) {
                        ended = true
                        break
                    }
                    // blocks while the track's buffer is full, so the loop goes at the playing pace
                    track.write(buffer, 0, read)
                    val position = (file.filePointer - header) / BYTES_PER_MS
                    playedPosition = position
                    mainHandler.post { listener.playProgress(audioData, position) }
                }
            }
        } catch (e: Exception) {
            AppLog.error(e, "play ${audioData.audioPath}")
            ended = true
        } finally {
            track.stop()
            track.release()
            if (audioTrack === track) audioTrack = null
        }
        if (ended && thread === Thread.currentThread()) {
            thread = null
            resumePosition = 0
            mainHandler.post { listener.stopPlay(audioData) }
        }
    }
}
