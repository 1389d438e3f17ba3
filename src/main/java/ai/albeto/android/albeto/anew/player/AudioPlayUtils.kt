package ai.albeto.android.albeto.anew.player

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.PlaybackParams
import androidx.lifecycle.MutableLiveData
import app.ble2.OpusDecoder
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ThreadPoolExecutor
import logging.AppLog

/**
 * Plays a record's audio as the pen recorded it (its Opus file, 80-byte frames of 20 ms a channel)
 * through an AudioTrack, on the thread of [executor], from [resumePosition] (ms) at [speed]. A
 * seek while playing moves the running playback; otherwise the next one starts there. Progress is
 * reported every 100 ms, and the end once.
 */
class AudioPlayUtils(val recordFile: RecordFileEntity, private val listener: PlayListener) {

    interface PlayListener {
        fun onProgress(recordFiles: RecordFileEntity, position: Long)

        fun onCompletion(recordFiles: RecordFileEntity)
    }

    companion object {
        private const val FRAME_BYTES = 80
        private const val FRAME_MS = 20L
        private const val PROGRESS_MS = 100L

        /** The speed bar's position; 15 stands for 1.0x. */
        val speedProgress = MutableLiveData(15)

        /** The speed every record plays at. */
        val curSpeed = MutableLiveData(1f)

        /** The SoundPlus noise mode the detail screen picks: 0 off, 15 light, 30 moderate, 40 intense. */
        val soundPlusModeLiveData = MutableLiveData(0)
    }

    val tag = "record-${recordFile.key}-"

    /** The playback's thread pool; shut down to halt it. */
    var executor: ThreadPoolExecutor? = null

    @Volatile
    var resumePosition = 0L

    @Volatile
    var playedPosition = 0L

    @Volatile
    private var seekPosition = -1L

    @Volatile
    private var audioTrack: AudioTrack? = null

    var speed = 1f
        set(value) {
            field = value
            audioTrack?.playbackParams = PlaybackParams().setSpeed(value)
        }

    fun seekTo(position: Long) {
        playedPosition = position
        if (executor != null) seekPosition = position else resumePosition = position
    }

    fun stop() {
        executor?.shutdownNow()
        executor = null
        resumePosition = 0
    }

    /** Runs on the executor's thread until the end, or until the thread is interrupted. */
    fun play() {
        val channels = recordFile.audioChannelCount.coerceIn(1, 2)
        val block = FRAME_BYTES * channels
        val decoder = OpusDecoder.create(channels)
        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(OpusDecoder.SAMPLE_RATE)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(if (channels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO)
                    .build()
            )
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
        audioTrack = track
        var ended = false
        try {
            track.playbackParams = PlaybackParams().setSpeed(speed)
            track.play()
            RandomAccessFile(recordFile.opusPath, "r").use { file ->
                file.seek(resumePosition / FRAME_MS * block)
                val frame = ByteArray(block)
                var reported = -1L
                while (!Thread.currentThread().isInterrupted) {
                    val seek = seekPosition
                    if (seek >= 0) {
                        seekPosition = -1
                        file.seek(seek / FRAME_MS * block)
                    }
                    if (file.read(frame) < block) {
                        ended = true
                        break
                    }
                    // a gap the sync has not filled yet (zeros) plays as silence
                    val pcm = try {
                        decoder.decode(frame)
                    } catch (e: IllegalArgumentException) {
                        ShortArray((OpusDecoder.SAMPLE_RATE / 1000 * FRAME_MS * channels).toInt())
                    }
                    val bytes = ByteArray(pcm.size * 2)
                    ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm)
                    track.write(bytes, 0, bytes.size)
                    val position = file.filePointer / block * FRAME_MS
                    playedPosition = position
                    if (position / PROGRESS_MS != reported) {
                        reported = position / PROGRESS_MS
                        listener.onProgress(recordFile, position)
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.error(e, "play ${recordFile.opusPath}")
            ended = true
        } finally {
            track.stop()
            track.release()
            if (audioTrack === track) audioTrack = null
            decoder.release()
        }
        if (ended) {
            resumePosition = 0
            listener.onCompletion(recordFile)
        }
    }
}
