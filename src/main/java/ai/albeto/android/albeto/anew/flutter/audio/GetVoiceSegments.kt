/*
 * Finds speech segments in a raw PCM file, read as 16-bit samples at 16 kHz, and answers a Flutter
 * MethodChannel call with them. The whole file is first split into 20 ms frames while polling the
 * shared stopVadFlag from FlutterPlayAudioManager. Each frame is then gated by loudness and the
 * WebRTC detector. A state machine switches between a sliding trigger window and an in-voice
 * silence counter. The reply goes through sendVoiceSegments, sendEmptyVoiceSegments on stop, or
 * sendVoiceSegmentsError on any exception.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.anew.flutter.audio.FlutterPlayAudioManager.FrameData
import ai.albeto.android.albeto.anew.flutter.audio.FlutterPlayAudioManager.VoiceSegment
import ai.albeto.android.albeto.anew.flutter.audio.FlutterPlayAudioManager.calculateFrameDbfs
import ai.albeto.android.albeto.anew.flutter.audio.FlutterPlayAudioManager.stopVadFlag
import com.konovalov.vad.webrtc.VadWebRTC
import com.konovalov.vad.webrtc.config.FrameSize
import com.konovalov.vad.webrtc.config.Mode
import com.konovalov.vad.webrtc.config.SampleRate
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog
import java.io.RandomAccessFile
import java.util.Date

/**
 * Pure Kotlin VAD:
 *
 * 1. Read in-PCM, chunk into 20-ms VAD frames.
 * 2. Slide a 15-frame window, trigger at ≥ 90 % voiced.
 * 3. Exit voice when ≥ 200 ms consecutive silence.
 * 4. Drop segments shorter than 400 ms.
 * 5. Return segments + speech total + origin length.
 */
internal suspend fun getVoiceSegments(pcmPath: String, result: MethodChannel.Result) {
    val startTime = Date().time
    AppLog.info("getVoiceSegments [start] $startTime")

    try {
        // --- 1. Read whole file & split into frames ------------------------------
        val raf = RandomAccessFile(pcmPath, "r")
        // Integer division by 16,000 happens before multiplying by 1,000, so the length truncates
        // to whole seconds: 100,000 bytes → 50,000 samples → 3 → 3,000 ms.
        val originLenMs = (raf.length() / 2 / 16_000 * 1_000).toInt()
        val frames = ArrayList<ByteArray>()
        raf.seek(0)
        // A stop request only takes effect while frames are being read, not during detection.
        while (!stopVadFlag) {
            // A new array is needed on each pass because the array itself is stored in frames; 640
            // bytes are 320 samples, matching FRAME_SIZE_320.
            val buffer = ByteArray(640) // 640 bytes for 20ms
            val read = raf.read(buffer)
            if (read <= 0) break
            if (read == buffer.size) {
                frames.add(buffer)  // Add the complete 20ms frame
            }
            // We ignore partial frames at the end of the file
        }
        raf.close()
        // When stopped, Flutter still gets the file length but no segments.
        if (stopVadFlag) {
            withContext(Dispatchers.Main) { sendEmptyVoiceSegments(result, originLenMs) }
            return
        }

        // --- 2. VAD -------------------------------------------------------------
        val voiceSegments = ArrayList<VoiceSegment>()

        VadWebRTC(
            SampleRate.SAMPLE_RATE_16K,
            FrameSize.FRAME_SIZE_320,
            Mode.VERY_AGGRESSIVE,
            50,
            100
        ).use { vad ->
            val window = ArrayList<FrameData>()
            var inVoice = false
            var voiceStartIdx = 0
            var voiceEndIdx = 0
            var silenceRunMs = 0

            for (idx in frames.indices) {
                val dbfs = calculateFrameDbfs(frames[idx])
                val isSpeech = if (dbfs < -45.0) {
                    // Treat too-quiet frames as silence
                    false
                } else {
                    // Only give VAD loud-enough frames
                    vad.isSpeech(frames[idx])
                }

                if (!inVoice) {
                    window.add(FrameData(idx, frames[idx], isSpeech))
                    if (window.size > 15) window.removeAt(0)
                    // The window holds the last 15 frames (300 ms). 14 speech frames give 0.933
                    // and trigger; 13 give 0.867 and do not.
                    if (window.size == 15) {
                        val speechCnt = window.count { it.isSpeech }
                        if (speechCnt.toDouble() / 15 >= 0.9) {
                            inVoice = true
                            // The segment starts at the window's first frame, so the 300 ms that
                            // caused the trigger is included.
                            voiceStartIdx = window.first().index
                            voiceEndIdx = window.last().index
                            silenceRunMs = 0
                            window.clear()
                        }
                    }
                } else {
                    if (voiceStartIdx == -1) voiceStartIdx = idx
                    // voiceEndIdx also advances on silent frames, so a closed segment keeps its
                    // trailing 200 ms of silence.
                    voiceEndIdx = idx
                    if (isSpeech) {
                        silenceRunMs = 0
                    } else {
                        silenceRunMs += 20
                        // Ten consecutive non-speech frames close the segment, and any speech
                        // frame resets the count. Example: start 10 and end 39 give 200–800 ms,
                        // which is 600 ms and is kept.
                        if (silenceRunMs >= 200) {
                            val startMs = voiceStartIdx * 20
                            val endMs = (voiceEndIdx + 1) * 20
                            if (endMs - startMs >= 400) {
                                voiceSegments.add(VoiceSegment(startMs, endMs))
                            }

                            inVoice = false
                            voiceStartIdx = -1
                            voiceEndIdx = -1
                            silenceRunMs = 0
                            // Because the window is cleared, a new segment needs 15 fresh frames.
                            window.clear()
                        }
                    }
                }
            }

            // A segment still open at end of file is flushed under the same 400 ms minimum,
            // without needing trailing silence.
            if (inVoice && voiceStartIdx != -1) {
                val startMs = voiceStartIdx * 20
                val endMs = (voiceEndIdx + 1) * 20
                if (endMs - startMs >= 400) {
                    voiceSegments.add(VoiceSegment(startMs, endMs))
                }
            }
        }

        // --- 3. Summary ---------------------------------------------------------
        val speechDurationMs = voiceSegments.sumOf { it.endMs - it.startMs }
        val endTime = Date().time
        AppLog.info(
            "getVoiceSegments [end] 耗时:[${endTime - startTime}ms] " +
                    "segments:[${voiceSegments.size}] speechDurationMs:[$speechDurationMs]"
        )

        // --- 4. Reply to Flutter ----------------------------------------------------------------
        withContext(Dispatchers.Main) {
            // Replies are posted on the main thread, where Flutter channel results must be
            // answered.
            sendVoiceSegments(result, originLenMs, speechDurationMs, voiceSegments)
        }
    } catch (e: Exception) {
        // Any failure, including file open or read errors, is reported through sendVoiceSegmentsError rather
        // than thrown.
        AppLog.error("getVoiceSegments error: $e")
        withContext(Dispatchers.Main) {
            sendVoiceSegmentsError(result, e)
        }
    }
}
