/*
 * Decodes an Opus file named by the Flutter call into 16-bit PCM on disk. The decoder's sink
 * appends each decoded ShortArray to the output file, and its reset listener replies success. The
 * input is streamed in 1280-byte chunks, and reset is called once reading ends. Read or close
 * failures reply error -2 and return before reset is reached.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import audio.codec.CodecFactory
import audio.stream.AudioDecoder
import audio.stream.AudioSink
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import java.io.RandomAccessFile

internal suspend fun convertOpus2Pcm(call: MethodCall, result: MethodChannel.Result) {
    val opusPath = call.argument<String>("opusPath")
    val outPcmPath = call.argument<String>("outPcmPath")
    // Both paths must be present and the input file must exist; any miss replies error -1 before a
    // decoder is created.
    if (opusPath == null || outPcmPath == null || !FileUtils.isFileExists(opusPath)) {
        withContext(Dispatchers.Main) {
            result.error("-1", "args error", null)
        }
        return
    }

    val decoder = CodecFactory.createOpus(1)
    decoder.setPcmOutput(AudioSink { pcm, _ ->
        if (pcm is ShortArray) {
            pcmToFile(outPcmPath, pcm)
        }
    })
    // Success is replied only from this listener, posted to the main thread, so it relies on the
    // reset call at the end.
    decoder.setResetListener(AudioDecoder {
        GlobalScope.launch(Dispatchers.Main) {
            result.success("success")
        }
    })

    val pipeline = RandomAccessFile(opusPath, "r")
    pipeline.seek(0)
    var decodeIndex = 0L
    while (true) {
        // 40 * 32 gives 1280-byte reads, so a 3000-byte file is written as 1280, 1280 and a
        // 440-byte tail.
        val readBytes = ByteArray(40 * 32)
        val readSize = pipeline.read(readBytes)
        if (readSize <= 0) {
            break
        } else {
            try {
                if (readSize == readBytes.size) {
                    decoder.write(readBytes, decodeIndex)
                } else {
                    val tailBytes = readBytes.take(readSize).toByteArray()
                    AppLog.info("尾包： ${tailBytes.size}")
                    decoder.write(tailBytes, decodeIndex)
                }
                // The offset passed to write counts bytes, so in that example it is 0, then 1280,
                // then 2560.
                decodeIndex += readSize
            } catch (e: Exception) {
                AppLog.error("receiveVoiceData $e")
                withContext(Dispatchers.Main) {
                    result.error("-2", "convertPcm Fail", null)
                }
                // Replied already: the finish callback must not reply success too.
                pipeline.close()
                return
            }
        }
    }
    try {
        pipeline.close()
    } catch (e: Exception) {
        AppLog.error(e)
        withContext(Dispatchers.Main) {
            result.error("-2", "convertPcm Fail", null)
        }
        return
    }
    decoder.reset(1)
}

// Writes the samples as 16-bit little-endian PCM, appending to the file
private fun pcmToFile(outPcmPath: String, pcm: ShortArray) {
    val byteArray = ByteArray(pcm.size * 2)
    for (i in 0.until(pcm.size)) {
        val shortValue = pcm[i]
        byteArray[i * 2] = (shortValue.toInt() and 0xFF).toByte()
        // For example, sample -2 is 0xFFFE and is written as byte 0xFE followed by 0xFF.
        byteArray[i * 2 + 1] = (shortValue.toInt() shr 8 and 0xFF).toByte()
    }
    FileIOUtils.writeFileFromBytesByStream(outPcmPath, byteArray, true)
}
