// Stand-in for android-vad's com.konovalov.vad.webrtc.VadWebRTC (the WebRTC voice-activity
// detector), whose JNI library can't load on this JVM. It decides each frame from the audio: a
// frame is voiced when its level (dBFS) stands the mode's margin above the background level it
// tracks, and above an absolute floor. Like the library, it reports speech only once voiced frames
// have lasted speechDurationMs, and silence only once unvoiced frames have lasted
// silenceDurationMs.
package com.konovalov.vad.webrtc

import com.konovalov.vad.webrtc.config.FrameSize
import com.konovalov.vad.webrtc.config.Mode
import com.konovalov.vad.webrtc.config.SampleRate
import java.io.Closeable
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.sqrt

class VadWebRTC(
    var sampleRate: SampleRate,
    var frameSize: FrameSize,
    var mode: Mode,
    var speechDurationMs: Int = 0,
    var silenceDurationMs: Int = 0,
) : Closeable {
    private var backgroundDb = -60.0
    private var voicedMs = 0
    private var unvoicedMs = 0
    private var speech = false

    /** 16-bit little-endian mono PCM, one frame (a shorter last frame is judged as it is). */
    fun isSpeech(audioData: ByteArray): Boolean {
        val samples = audioData.size / 2
        if (samples == 0) return speech
        var sum = 0.0
        for (i in 0 until samples) {
            val s = (audioData[2 * i].toInt() and 0xFF) or (audioData[2 * i + 1].toInt() shl 8)
            sum += s.toDouble() * s
        }
        val db = 20 * log10(max(sqrt(sum / samples), 1.0) / 32768.0)
        val voiced = db > max(backgroundDb + 6.0 + 3.0 * mode.value, ABSOLUTE_FLOOR_DB)
        // the background follows quiet frames at once and loud ones slowly (2.5 dB a second)
        backgroundDb = if (db < backgroundDb) db else backgroundDb + 0.05
        val ms = samples * 1000 / sampleRate.value
        if (voiced) {
            voicedMs += ms
            unvoicedMs = 0
            if (voicedMs >= speechDurationMs) speech = true
        } else {
            unvoicedMs += ms
            voicedMs = 0
            if (unvoicedMs >= silenceDurationMs) speech = false
        }
        return speech
    }

    override fun close() {}

    private companion object {
        const val ABSOLUTE_FLOOR_DB = -55.0
    }
}
