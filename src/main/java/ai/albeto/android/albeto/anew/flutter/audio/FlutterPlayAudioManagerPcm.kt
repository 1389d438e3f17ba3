/*
 * Runs a raw 16-bit little-endian PCM file through LibSoundPlus.process and appends the result to
 * another file, answering a Flutter method call. processPcmFile reads the input in 640-byte chunks
 * and converts them to shorts with bytesToShortsLe. It feeds 256-sample frames to the processor
 * and turns the output back into bytes with shortsToLeBytes. Bytes are appended to outPath every
 * 100 frames and again at the end. Every reply to result is posted on Dispatchers.Main, while the
 * reading and processing run in the caller's coroutine context.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.soundplus.LibSoundPlus
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog

internal suspend fun processPcmFile(call: MethodCall, result: MethodChannel.Result) {
    val inPath = call.argument<String>("inPcmPath")
    val outPath = call.argument<String>("outPcmPath")

    // Both paths are required, and a missing one ends with INVALID_ARG before any file is touched.
    if (inPath == null || outPath == null) {
        withContext(Dispatchers.Main) { result.error("INVALID_ARG", "missing paths", null) }
        return
    }
    if (!FileUtils.isFileExists(inPath)) {
        withContext(Dispatchers.Main) { result.error("FILE_NOT_FOUND", inPath, null) }
        return
    }

    try {
        val startTime = System.currentTimeMillis()
        val fileSize = File(inPath).length()
        AppLog.info("processPcmFile: 开始处理文件 $inPath, 大小: ${fileSize / 1024}KB")

        var frameCount = 0
        // pcmToProcess carries samples left over between reads until a full 256-sample frame
        // exists, and needWritePcm buffers processed bytes between flushes.
        val pcmToProcess = ArrayList<Short>()
        val needWritePcm = ArrayList<Byte>()

        RandomAccessFile(inPath, "r").use { raf ->
            val buf = ByteArray(640)
            while (true) {
                val n = raf.read(buf)
                if (n <= 0) break
                // A short final read is trimmed so stale bytes from the previous chunk are not
                // decoded.
                val real = if (n == buf.size) buf else buf.copyOf(n)
                // A lone byte is skipped, and with any other odd count the conversion drops the
                // trailing byte because it uses size / 2.
                if (real.size < 2) continue
                pcmToProcess.addAll(bytesToShortsLe(real).asList())

                // Process in 256-sample frames and flush the output every 100 frames
                while (pcmToProcess.size >= 256) {
                    val nr = LibSoundPlus.process(pcmToProcess.subList(0, 256).toShortArray())
                    needWritePcm.addAll(shortsToLeBytes(nr).asList())
                    // Removing the consumed samples from the front keeps the remainder for the
                    // next frame: a 640-byte read gives 320 samples, leaving 64 after one frame;
                    // the next read brings that to 384, giving one more frame and leaving 128.
                    pcmToProcess.subList(0, 256).clear()
                    frameCount++

                    if (frameCount % 100 == 0) {
                        // The append flag is true, so an existing outPath gains data rather than
                        // being replaced.
                        FileIOUtils.writeFileFromBytesByStream(outPath, needWritePcm.toByteArray(), true)
                        needWritePcm.clear()
                        AppLog.info("processPcmFile: 已处理 ${frameCount} 帧")
                    }
                }
            }
        }
        if (needWritePcm.isNotEmpty()) {
            FileIOUtils.writeFileFromBytesByStream(outPath, needWritePcm.toByteArray(), true)
            needWritePcm.clear()
        }
        // Leftover samples fewer than a full frame are processed as one shorter frame after the
        // buffered bytes are flushed, which keeps output order matching input order.
        if (pcmToProcess.isNotEmpty()) {
            val tail = LibSoundPlus.process(pcmToProcess.toShortArray())
            FileIOUtils.writeFileFromBytesByStream(outPath, shortsToLeBytes(tail), true)
            pcmToProcess.clear()
        }

        val duration = System.currentTimeMillis() - startTime
        AppLog.info("processPcmFile: 处理完成，总帧数: $frameCount, 耗时: ${duration}ms")

        withContext(Dispatchers.Main) { result.success("processed") }

    } catch (e: Exception) {
        AppLog.error("processPcmFile error: $e")
        withContext(Dispatchers.Main) { result.error("PROCESS_ERROR", "processPcmFile failed", null) }
    }
}

/**
 * Pairs bytes low then high, so 0x34, 0x12 gives 0x1234; masking with 0xFF keeps sign extension
 * out of each byte.
 */
private fun bytesToShortsLe(bytes: ByteArray): ShortArray {
    val shorts = ShortArray(bytes.size / 2)
    var j = 0
    for (i in shorts.indices) {
        val lo = bytes[j].toInt() and 0xFF
        val hi = bytes[j + 1].toInt() and 0xFF
        shorts[i] = ((hi shl 8) or lo).toShort()
        j += 2
    }
    return shorts
}

/**
 * This is the inverse of bytesToShortsLe: -2 (0xFFFE) becomes 0xFE followed by 0xFF.
 */
private fun shortsToLeBytes(shorts: ShortArray): ByteArray {
    val result = ByteArray(shorts.size * 2)
    var j = 0
    for (s in shorts) {
        val iv = s.toInt()
        result[j] = (iv and 0xFF).toByte()
        result[j + 1] = ((iv shr 8) and 0xFF).toByte()
        j += 2
    }
    return result
}
