package host

import io.github.jaredmdobson.concentus.OpusApplication
import io.github.jaredmdobson.concentus.OpusEncoder
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Input for the audio channel, made here: 16 kHz mono 16-bit PCM, encoded with concentus at the
 * app's frame size (20 ms in 80 bytes, constant 32 kb/s) as the app's .opus (the frames back to
 * back) or in the app's Ogg layout.
 */
object AudioFiles {
    const val FRAME_SAMPLES = 320
    const val FRAME_BYTES = 80
    private const val FRAMES_PER_PAGE = 18

    fun pcmBytes(samples: ShortArray): ByteArray =
        ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { asShortBuffer().put(samples) }.array()

    fun samples(pcm: ByteArray): ShortArray =
        ShortArray(pcm.size / 2).also { ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(it) }

    /** One 80-byte Opus frame per 20 ms; the last frame is filled up with silence. */
    fun opusFrames(pcm: ShortArray, frameCount: Int = (pcm.size + FRAME_SAMPLES - 1) / FRAME_SAMPLES): List<ByteArray> {
        val encoder = OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP)
        encoder.bitrate = 32000
        encoder.useVBR = false
        val padded = pcm.copyOf(frameCount * FRAME_SAMPLES)
        return (0 until frameCount).map { i ->
            val frame = ByteArray(FRAME_BYTES)
            check(encoder.encode(padded, i * FRAME_SAMPLES, FRAME_SAMPLES, frame, 0, FRAME_BYTES) == FRAME_BYTES)
            frame
        }
    }

    /**
     * The app's Ogg layout: an 18-byte head, then 1536-byte blocks, each an Ogg page of 18 frames
     * (27-byte header and 18 lacing values, then 1440 bytes; its CRC left 0, as the app reads none)
     * and a 51-byte block tail.
     */
    fun ogg(frames: List<ByteArray>): ByteArray {
        require(frames.size % FRAMES_PER_PAGE == 0)
        val out = ByteArrayOutputStream()
        out.write(ByteArray(18))
        frames.chunked(FRAMES_PER_PAGE).forEachIndexed { seq, page ->
            val header = ByteBuffer.allocate(27 + FRAMES_PER_PAGE).order(ByteOrder.LITTLE_ENDIAN)
                .put("OggS".toByteArray()).put(0).put(if (seq == 0) 2 else 0)
                .putLong((seq + 1L) * FRAMES_PER_PAGE * 960).putInt(1).putInt(seq).putInt(0)
                .put(FRAMES_PER_PAGE.toByte())
            repeat(FRAMES_PER_PAGE) { header.put(FRAME_BYTES.toByte()) }
            out.write(header.array())
            page.forEach { out.write(it) }
            out.write(ByteArray(51))
        }
        return out.toByteArray()
    }

    /** Encodes a PCM file as the app's .opus, or .ogg (whole pages, filled up with silence). */
    fun encode(pcmFile: File, out: File) {
        val pcm = samples(pcmFile.readBytes())
        if (out.name.endsWith(".ogg")) {
            val frames = (pcm.size + FRAME_SAMPLES * FRAMES_PER_PAGE - 1) / (FRAME_SAMPLES * FRAMES_PER_PAGE) * FRAMES_PER_PAGE
            out.writeBytes(ogg(opusFrames(pcm, frames)))
        } else {
            out.writeBytes(opusFrames(pcm).reduce { a, b -> a + b })
        }
    }
}
