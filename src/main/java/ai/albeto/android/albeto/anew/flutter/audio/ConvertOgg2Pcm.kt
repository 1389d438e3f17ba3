/*
 * Decodes an audio file into raw 16-bit little-endian PCM in answer to a Flutter method call.
 * After checking both path arguments, it builds a decoder whose sink appends each decoded sample
 * block to the output file. It then feeds the input to the decoder in 1536-byte chunks, starting
 * after headerSize bytes, and tags each chunk with a key built from the decoder's fields and the
 * running byte count. Every reply goes back on the main dispatcher.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.anew.flutter.bean.FlutterResultData
import ai.albeto.android.albeto.common.util.JsonUtils
import audio.codec.CodecFactory
import audio.stream.AudioSink
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog
import app.storage.PcmConverter

suspend fun convertOgg2Pcm(call: MethodCall, result: MethodChannel.Result) {
    val audioPath = call.argument<String>("audioPath")
    val outPcmPath = call.argument<String>("outPcmPath")

    AppLog.info("开始转换 OGG->PCM: audioPath=$audioPath, outPcmPath=$outPcmPath")

    // A null path or a missing input file answers with code -1 and returns before any decoder is
    // created.
    if (audioPath == null || outPcmPath == null || !FileUtils.isFileExists(audioPath)) {
        withContext(Dispatchers.Main) {
            result.error("-1", "audioPath not exists", null)
        }
        return
    }

    // 使用 CodecFactory 创建解码器
    val oggDecoder = CodecFactory.createOgg(1).apply {
        setPcmOutput(AudioSink { pcmShorts, _ ->
            (pcmShorts as? ShortArray)?.let {
                // 16 位 PCM 按小端字节序写入
                val bytes = ByteArray(it.size * 2)
                for (i in it.indices) {
                    val v = it[i].toInt()
                    // Low byte first: a sample of -2 (0xFFFE) writes 0xFE then 0xFF, because the
                    // shift keeps the sign bits and the mask cuts the value to one byte.
                    bytes[i * 2] = (v and 0xFF).toByte()
                    bytes[i * 2 + 1] = (v shr 8 and 0xFF).toByte()
                }
                // Append mode, so each block lands after the previous one in the output file.
                FileIOUtils.writeFileFromBytesByStream(outPcmPath, bytes, true)
            }
        })
    }

    try {
        val buffer = ByteArray(1536)
        var totalSize = 0L
        var fileKey = 0L

        RandomAccessFile(audioPath, "r").use { randomAccessFile ->
            // 跳过文件头
            randomAccessFile.seek(oggDecoder.headerSize.toLong())
            AppLog.info("跳过OGG头部: ${oggDecoder.headerSize}字节")

            var readLength: Int
            while (randomAccessFile.read(buffer).also { readLength = it } > 0) {
                // Counts only bytes read after the header, including this chunk, and this total
                // goes into the key.
                totalSize += readLength

                // 计算 fileKey
                fileKey = PcmConverter.encodeBleFileKey(
                    oggDecoder.headerSize,
                    oggDecoder.delayLength,
                    oggDecoder.bufferOffset,
                    totalSize,
                    1
                )

                if (readLength == 1536) {
                    oggDecoder.write(buffer, fileKey)
                } else {
                    // 处理最后一包不足1536的数据
                    val realBytes = buffer.copyOf(readLength)
                    oggDecoder.write(realBytes, fileKey)
                }

                AppLog.info("处理数据: position=$fileKey, totalSize=$totalSize")
            }
        }

        oggDecoder.reset(1)

        AppLog.info("OGG转换PCM完成")
        withContext(Dispatchers.Main) {
            result.success(JsonUtils.toJson(FlutterResultData()))
        }

    } catch (e: Exception) {
        AppLog.error("转换失败: ${e.message}")
        withContext(Dispatchers.Main) {
            result.error("-2", "转换失败: ${e.message}", null)
        }
    }
}
