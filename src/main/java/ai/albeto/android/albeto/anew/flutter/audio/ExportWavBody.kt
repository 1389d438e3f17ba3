/*
 * Reads an input WAV in 640-byte pieces, feeds them into a codec object and gets 16-bit samples
 * back through its PCM sink. The samples are buffered, run through LibSoundPlus in 256-sample
 * packets and collected. The reset listener then flushes what is still buffered and writes all
 * collected samples as a WAV to outWavPath. Both lists are shared by the sink and the listener, so
 * reset must come after the last write. Flutter is told of completion on the main thread.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.soundplus.LibSoundPlus
import audio.codec.CodecFactory
import audio.stream.AudioDecoder
import audio.stream.AudioSink
import com.blankj.utilcode.util.FileUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog

/**
 * 导出wav文件
 */
suspend fun exportWavBody(call: MethodCall, result: MethodChannel.Result) {
    /// 文件路径
    val inWavPath = call.argument("inWavPath") as String?
    val outWavPath = call.argument("outWavPath") as String?
    val cacheList = mutableListOf<Short>()
    // Holds every processed sample until the end, so the whole output stays in memory.
    val pmsList = mutableListOf<Short>()
    AppLog.info("开始导出文件")

    if (FileUtils.isFileExists(inWavPath)) {
        CodecFactory.createWav(1, 16000, true).apply {
            // 先用LibSoundPlus处理数据
            setPcmOutput(AudioSink { pcms, _ ->
                if (pcms is ShortArray) {
                    cacheList.addAll(pcms.toList())
                    // Batches of exactly 3840 samples are processed; the samples still buffered
                    // under 3840 are processed at finish.
                    if (cacheList.size == 3840) {
                        // 3840 is exactly 15 packets of 256, so each subList stays in range: the
                        // starts are 0, 256 … 3584, and the last packet ends at 3840.
                        for (start in 0..cacheList.size - 1 step 256 ) {
                            val subList = cacheList.subList(start, start + 256).toShortArray()
                            // 需要切分包，每包256个
                            val pms = LibSoundPlus.process(subList)
                            pmsList.addAll(pms.toList())
                        }
                        cacheList.clear()
                    }
                }
            })
            // 结束时写出wav文件
            setResetListener(AudioDecoder { _ ->
                // the last partial batch, in packets of up to 256
                for (start in cacheList.indices step 256) {
                    // For example, 600 leftover samples give packets of 256, 256 and 88.
                    val subList = cacheList.subList(start, minOf(start + 256, cacheList.size)).toShortArray()
                    pmsList.addAll(LibSoundPlus.process(subList).toList())
                }
                RiffWaveHelper.encodeWaveFile(File(outWavPath), pmsList.toShortArray())
            })
        }.run {
            val input = RandomAccessFile(inWavPath, "r")
            try {
            input.seek(0)
            var index = 0L
            while (true) {
                val inputData = ByteArray(1280 / 2)
                val numBytesRead: Int = input.read(inputData)
                // read returns -1 at end of file, which ends the loop.
                if (numBytesRead <= 0) {
                    break
                }
                try {
                    if (numBytesRead == inputData.size) {
                        write(inputData, index)
                    } else {
                        //补充最后一个包
                        val remainingArray = inputData.take(numBytesRead).toByteArray()
                        AppLog.info("尾包： ${remainingArray.size}")
                        write(remainingArray, index)
                    }
                } catch (e: Exception) {
                    AppLog.warn("receiveVoiceData $e")
                    // Rethrowing ends the loop, and the finally block still closes the file, but
                    // the exception leaves the function before Flutter is answered.
                    throw e
                }
                // Byte offset of the next piece passed to write.
                index += numBytesRead
            }
            //Finish recording
            this.reset(1)
            } finally {
            try {
                input.close()
            } catch (e: Exception) {
                AppLog.error(e)
            }
            }
        }
    } else {
        AppLog.warn("转换mp3失败，wav文件不存在")
    }

    // Reached after a successful export or a missing input file; Flutter results must be delivered
    // on the main thread.
    withContext(Dispatchers.Main) {
        exportWavFinished(result)
    }
}
