/*
 * Drives the albeto.flutter/audio method channel from a fake Dart side and checks both the replies
 * and the bytes written. It covers Opus, Ogg and WAV conversion, SoundPlus processing, silence and
 * voice detection, playback control, and the error answers. Expected PCM comes from decoding the
 * same frames with concentus. Replies are kept as text, either success with its value or error
 * with code and message, and every wait is a bounded loop over host.idle.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import android.media.AudioTrack
import host.AppHost
import host.AudioFiles
import io.flutter.plugin.common.MethodChannel
import io.github.jaredmdobson.concentus.OpusDecoder
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.Collections
import kotlin.math.PI
import kotlin.math.sin
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack

/** The Dart side's jobs on the audio channel, on audio made here. */
@RunWith(RobolectricTestRunner::class)
class FlutterAudioChannelTest {
    private val host = AppHost()
    /**
     * Each test writes its files into a fresh temp dir, which is removed after the test.
     */
    private val dir = Files.createTempDirectory("audio").toFile()

    @After
    fun cleanUp() {
        dir.deleteRecursively()
    }

    @Test
    fun convertsAnOpusFileToPcm() {
        // 53 frames: four 1280-byte chunks, the last one 400 bytes
        val frames = AudioFiles.opusFrames(voice(1060))
        // The file is the frames back to back with no header, so 53 frames of 80 bytes make 4240
        // bytes, read as the chunks described above.
        val opus = file("a.opus", frames.reduce { a, b -> a + b })
        val out = File(dir, "a.pcm")
        // A file conversion answers with the plain result "success", and its output must equal the
        // reference decode byte for byte.
        assertEquals(listOf("success success"), replies("convertOpus2Pcm", mapOf("opusPath" to opus.path, "outPcmPath" to out.path)))
        assertArrayEquals(decoded(frames), out.readBytes())
    }

    @Test
    fun convertsOpusBytesToPcmBytes() {
        val frames = AudioFiles.opusFrames(voice(500))
        // The bytes variant returns the PCM in the reply instead of writing a file.
        val reply = replyValues("convertOpus2PcmFromBytes", mapOf("bytes" to frames.reduce { a, b -> a + b }))
        assertArrayEquals(decoded(frames), reply.single() as ByteArray)
    }

    @Test
    fun convertsAnOggFileToPcm() {
        val frames = AudioFiles.opusFrames(voice(700), 36)
        // AudioFiles.ogg wraps the frames in an Ogg container; this reply is a JSON string with
        // status 0.
        val ogg = file("a.ogg", AudioFiles.ogg(frames))
        val out = File(dir, "a.pcm")
        assertEquals(
            listOf("success {\"status\":0,\"msg\":\"success\"}"),
            replies("convertOgg2Pcm", mapOf("audioPath" to ogg.path, "outPcmPath" to out.path)),
        )
        assertArrayEquals(decoded(frames), out.readBytes())
    }

    @Test
    fun processesAPcmFileThroughSoundPlus() {
        // 1000 samples: three 256-sample frames and a 232-sample tail; SoundPlus passes them through
        val pcm = AudioFiles.pcmBytes(voice(63).copyOf(1000))
        val out = File(dir, "b.pcm")
        assertEquals(listOf("success processed"), replies("processPcmFile", mapOf("inPcmPath" to file("a.pcm", pcm).path, "outPcmPath" to out.path)))
        assertArrayEquals(pcm, out.readBytes())
    }

    @Test
    fun exportsAWavWithItsLastPartialBatch() {
        val data = AudioFiles.pcmBytes(voice(1300))
        val wav = file("in.wav", ByteArray(44) + data)
        val out = File(dir, "out.wav")
        assertEquals(listOf("success "), replies("exportWav", mapOf("inWavPath" to wav.path, "outWavPath" to out.path)))
        // the app's WAV head is 512 bytes; then 64 whole 640-byte frames: 5 batches of 12 and 4 more
        val exported = out.readBytes()
        // The input is 44 + 1300×16×2 = 41644 bytes. From offset 512 that leaves 41132 bytes,
        // which hold 64 whole 640-byte frames (40960 bytes) and 172 bytes that are dropped.
        assertEquals(44 + 64 * 640, exported.size)
        // Bytes 40 to 43 of a canonical WAV header, read little-endian, hold the data size.
        assertEquals(64 * 640, readIntLe(exported, 40))
        // The exported samples start at input offset 512, not 44, so the first 468 bytes of
        // samples are not exported.
        assertArrayEquals(wav.readBytes().copyOfRange(512, 512 + 64 * 640), exported.copyOfRange(44, exported.size))
    }

    @Test
    fun findsTheSilenceOfARecording() {
        // Here total counts seconds: 1 + 2 + 2 + 1 = 6.
        val pcm = file("v.pcm", AudioFiles.pcmBytes(silence(1000) + voice(2000) + silence(2000) + voice(1000)))
        val vad = JSONObject(replyValues("getVADData", mapOf("pcmPath" to pcm.path)).single() as String)
        assertEquals(0, vad.getInt("state"))
        assertEquals(6, vad.getInt("total"))
        assertEquals("[{\"start\":0,\"end\":1},{\"start\":4,\"end\":5}]", vad.getJSONArray("silenceData").toString())
    }

    @Test
    fun findsTheVoiceSegmentsOfARecording() {
        val pcm = file("v.pcm", AudioFiles.pcmBytes(silence(1000) + voice(2000) + silence(1000) + voice(200) + silence(500) + voice(1000)))
        val segments = JSONObject(replyValues("getVoiceSegments", mapOf("pcmPath" to pcm.path)).single() as String)
        assertEquals(0, segments.getInt("state"))
        assertEquals(5000, segments.getInt("totalDurationMs"))
        // the 200 ms burst starts no segment; a segment starts with the 300 ms window that found it
        // (a frame before the voice) and keeps the 200 ms of silence that closed it
        assertEquals("[{\"startMs\":1020,\"endMs\":3200},{\"startMs\":4680,\"endMs\":5700}]", segments.getJSONArray("segments").toString())
        // speechDurationMs is the sum of the segment lengths: 2180 + 1020 = 3200.
        assertEquals(3200, segments.getInt("speechDurationMs"))
    }

    @Test
    fun stopVadEndsARunningAnalysis() {
        // Two minutes of voice keep getVADData running long enough for stopVAD to arrive during
        // the analysis; the stopped run still replies once, with state -1.
        val pcm = file("long.pcm", AudioFiles.pcmBytes(voice(120_000)))
        val replies = Collections.synchronizedList(mutableListOf<Any?>())
        host.messenger.invokeFromDart(CHANNEL, "getVADData", mapOf("pcmPath" to pcm.path), collect(replies))
        assertEquals("success true", host.call(CHANNEL, "stopVAD", null))
        waitFor { replies.isNotEmpty() }
        assertEquals(-1, JSONObject(replies.single() as String).getInt("state"))
    }

    @Test
    fun playsARecordingWithPauseSeekSpeedAndStop() {
        val pcm = AudioFiles.pcmBytes(voice(2000))
        val path = file("p.pcm", pcm).path
        val played = ByteArrayOutputStream()
        // The shadow AudioTrack hands each written buffer to this listener, so played holds
        // exactly the PCM the player wrote; the lock guards it against reads from the test thread.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _: AudioTrack, bytes: ByteArray, _ -> synchronized(played) { played.write(bytes) } }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            assertEquals("success true", host.call(CHANNEL, "play", mapOf("fileKey" to "k1", "audioPath" to path, "audioType" to "pcm", "duration" to 2000)))
            waitFor { synchronized(played) { played.size() } > 0 } // the track plays (a busy machine starts it late)
            // After the pause, the seek and the speed change must write nothing: the count checked
            // after 300 ms must equal the count at the pause.
            assertEquals("success true", host.call(CHANNEL, "pause", null))
            val beforePause = synchronized(played) { played.size() }
            // The time is in ms; 1000 ms is byte 32000 of the PCM, at 16 samples per ms and 2
            // bytes per sample.
            assertEquals("success true", host.call(CHANNEL, "seek", mapOf("time" to 1000)))
            assertEquals("success true", host.call(CHANNEL, "setSpeed", mapOf("speed" to 2.0)))
            host.idle(300)
            assertEquals(beforePause, synchronized(played) { played.size() })
            assertEquals("success true", host.call(CHANNEL, "resume", null))
            // Waiting for an onPlayState event with state 3 keeps the byte comparison from running
            // before the rest of the audio is written.
            waitFor { events().any { it.contains("onPlayState") && it.contains("\"state\":3") } }
            // what played: the start until the pause, then from 1000 ms to the end
            assertArrayEquals(pcm.copyOfRange(0, beforePause) + pcm.copyOfRange(32000, pcm.size), played.toByteArray())
            val states = events().filter { it.contains("onPlayState") }.map { JSONObject(it.substringAfter("onPlayState ")).run { getInt("state") to getDouble("speed") } }
            // Each state event carries the current speed: states 1 and 2 come at 1.0, setSpeed
            // sends state 2 again at 2.0, then 1 and 3 follow at 2.0.
            assertEquals(listOf(1 to 1.0, 2 to 1.0, 2 to 2.0, 1 to 2.0, 3 to 2.0), states)
            val progress = events().filter { it.contains("onProgress") }.map { JSONObject(it.substringAfter("onProgress ")).getInt("cur") }
            assertEquals(2000, progress.last())
            assertTrue(progress.contains(1000))
            assertEquals("success true", host.call(CHANNEL, "stop", null))
            assertTrue(events().last().contains("\"state\":0"))
            assertEquals("error -1 no audio is open", host.call(CHANNEL, "resume", null))
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener)
            // Resets the shared play speed so the 2.0 set here does not carry into later tests.
            FlutterAudioPlayUtils.curSpeed = null
        }
    }

    @Test
    fun missingArgumentsAreAnsweredWithErrors() {
        // An 80-byte opus file with no outPcmPath is rejected for its arguments before any
        // decoding.
        assertEquals(listOf("error -1 args error"), replies("convertOpus2Pcm", mapOf("opusPath" to file("a.opus", ByteArray(80)).path)))
        assertEquals(listOf("error -1 bytes not exists"), replies("convertOpus2PcmFromBytes", null))
        assertEquals(listOf("error INVALID_ARG missing paths"), replies("processPcmFile", mapOf("inPcmPath" to "x.pcm")))
        assertEquals(listOf("error -1 pcmPath is null"), replies("getVoiceSegments", emptyMap<String, Any>()))
        assertEquals(listOf("error -1 speed error"), replies("setSpeed", null))
        // play needs a fileKey as well as an existing audioPath; here the fileKey is absent.
        assertEquals(listOf("error -1 fileKey or audioPath is null or audioPath not exists"), replies("play", mapOf("audioPath" to "x.pcm")))
    }

    @Test
    fun missingFilesAreAnsweredWithErrors() {
        val missing = File(dir, "missing").path
        val out = File(dir, "out").path
        assertEquals(listOf("error -1 audioPath not exists"), replies("convertOgg2Pcm", mapOf("audioPath" to missing, "outPcmPath" to out)))
        // processPcmFile reports a missing input with its own code and the path as the message,
        // where the other methods answer with -1.
        assertEquals(listOf("error FILE_NOT_FOUND $missing"), replies("processPcmFile", mapOf("inPcmPath" to missing, "outPcmPath" to out)))
        assertTrue(replies("getVADData", mapOf("pcmPath" to missing)).single().startsWith("error -1 java.io.FileNotFoundException"))
        assertTrue(replies("getVoiceSegments", mapOf("pcmPath" to missing)).single().startsWith("error -7 处理失败"))
        // the export answers Dart whether or not there was a file, and writes none
        assertEquals(listOf("success "), replies("exportWav", mapOf("inWavPath" to missing, "outWavPath" to out)))
        assertTrue(!File(out).exists())
    }

    @Test
    fun aFrameThatIsNoOpusFailsTheConversionWithOneReply() {
        // a code-3 packet that says it holds no frames
        val bad = ByteArray(1280) { if (it % 80 == 0) 3 else 0 }
        // Valid frames come first, so the conversion fails partway through the file and still
        // answers only once, with -2.
        val opus = file("bad.opus", AudioFiles.opusFrames(voice(200)).reduce { a, b -> a + b } + bad)
        assertEquals(listOf("error -2 convertPcm Fail"), replies("convertOpus2Pcm", mapOf("opusPath" to opus.path, "outPcmPath" to File(dir, "bad.pcm").path)))
        // The bytes variant fails the same way on the bad chunk alone.
        assertEquals(listOf("error -2 convertPcm Fail"), replies("convertOpus2PcmFromBytes", mapOf("bytes" to bad)))
    }

    private fun file(name: String, bytes: ByteArray) = File(dir, name).apply { writeBytes(bytes) }

    /** Every reply to one call as text, waiting a while after the first for a second one. */
    private fun replies(method: String, args: Any?): List<String> =
        replyValues(method, args).map { if (it is Failure) "error ${it.text}" else "success $it" }

    /**
     * The extra 200 ms of idling after the first reply is what lets the single-reply checks catch
     * a method that answers twice.
     */
    private fun replyValues(method: String, args: Any?): List<Any?> {
        val replies = Collections.synchronizedList(mutableListOf<Any?>())
        host.messenger.invokeFromDart(CHANNEL, method, args, collect(replies))
        waitFor { replies.isNotEmpty() }
        host.idle(200)
        return replies.toList()
    }

    /**
     * Maps the three Result outcomes into the list: the value itself on success, a Failure holding
     * code and message on error, and a Failure reading notImplemented.
     */
    private fun collect(replies: MutableList<Any?>) = object : MethodChannel.Result {
        override fun success(result: Any?) { replies.add(result) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add(Failure("$errorCode $errorMessage")) }
        override fun notImplemented() { replies.add(Failure("notImplemented")) }
    }

    /**
     * Idles the host 20 ms at a time for up to 30 s of wall time, then asserts the condition, so a
     * timeout fails the test instead of hanging.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) host.idle(20)
        assertTrue(condition())
    }

    /**
     * Only the messages this channel's listener sent to Dart, taken from the recorded strings.
     */
    private fun events() = host.messenger.getSentToDart().filter { it.startsWith("$CHANNEL listener/") }

    /** What concentus makes of the frames, decoded in order, as 16-bit little-endian PCM. */
    private fun decoded(frames: List<ByteArray>): ByteArray {
        // 16 kHz mono, matching the 16 samples per ms of voice and silence; a fresh decoder for
        // each call decodes the frames in order.
        val decoder = OpusDecoder(16000, 1)
        val out = ByteArrayOutputStream()
        for (frame in frames) {
            // Each frame decodes into a buffer of FRAME_SAMPLES, and the whole buffer is written
            // whatever count decode returns.
            val pcm = ShortArray(AudioFiles.FRAME_SAMPLES)
            decoder.decode(frame, 0, frame.size, pcm, 0, pcm.size, false)
            out.write(AudioFiles.pcmBytes(pcm))
        }
        return out.toByteArray()
    }

    /**
     * A little-endian 32-bit read: the byte at at+i is masked to 0–255 and shifted left by 8×i.
     */
    private fun readIntLe(bytes: ByteArray, at: Int) =
        (0..3).sumOf { (bytes[at + it].toInt() and 0xFF) shl (8 * it) }

    private class Failure(val text: String)

    private companion object {
        const val CHANNEL = "albeto.flutter/audio"

        /** A voiced sound at about -16 dBFS: a 150 Hz tone with its first harmonics. */
        fun voice(ms: Int) = ShortArray(ms * 16) { i ->
            (1..4).sumOf { h -> 4000 * sin(2 * PI * 150 * h * i / 16000) / h }.toInt().toShort()
        }

        fun silence(ms: Int) = ShortArray(ms * 16)
    }
}
