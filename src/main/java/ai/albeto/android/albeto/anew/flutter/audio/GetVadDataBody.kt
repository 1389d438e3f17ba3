/*
 * Scans a 16-bit PCM file with WebRTC VAD frame by frame and collects the byte ranges of
 * consecutive non-speech frames. It converts those ranges to whole seconds and sends the result as
 * JSON to Flutter on the main thread. The shared FlutterPlayAudioManager.stopVadFlag is checked
 * before each frame so that the scan can be cancelled, and a cancelled scan is reported as state
 * -1.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.common.util.JsonUtils
import com.konovalov.vad.webrtc.VadWebRTC
import com.konovalov.vad.webrtc.config.FrameSize
import com.konovalov.vad.webrtc.config.Mode
import com.konovalov.vad.webrtc.config.SampleRate
import io.flutter.plugin.common.MethodChannel
import java.io.RandomAccessFile
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog
import kotlin.math.ceil

/**
 * 获取VAD数据
 */
suspend fun getVadDataBody(
    pcmPath: String?,
    result: MethodChannel.Result,
) {
    val startTime = Date().time
    val newList = mutableListOf<Pair<Int, Int>>()
    var tempPair = -1

    val vadData = FlutterPlayAudioManager.VadData(-1, 0, mutableListOf())
    AppLog.info("getVADData [start] $startTime")
    VadWebRTC(SampleRate.SAMPLE_RATE_16K, FrameSize.FRAME_SIZE_320, Mode.VERY_AGGRESSIVE, 50, 600).use { vad ->
        val pcmSize = vad.frameSize.value
        // Bytes per frame: samples per frame times two bytes per 16-bit sample.
        val packageSize = pcmSize * 2
        var index = 0
        val pcmFile = RandomAccessFile(pcmPath, "r")
        pcmFile.seek(0)
        // pcm 16后缀文件 1s 32K
        vadData.total = (pcmFile.length() / 32 / 1000).toInt()
        AppLog.info("getVADData pcmFile [${vadData.total}]")
        while (true) {
            // On cancel, the rest of the file is not scanned, and an open silence run is closed at
            // the current offset.
            if (FlutterPlayAudioManager.stopVadFlag) {
                break
            }

            val inputData = ByteArray(packageSize)
            val numBytesRead: Int = pcmFile.read(inputData)
            if (numBytesRead <= 0) {
                break
            }
            var updateArray: ByteArray
            if (numBytesRead == inputData.size) {
                updateArray = inputData
            } else {
                //补充最后一个包
                val remainingArray = inputData.take(numBytesRead).toByteArray()
                AppLog.info("尾包： ${remainingArray.size}")

                updateArray = remainingArray
            }
            // VAD检测
            try {
                vad.isSpeech(updateArray).apply {
                    if (!this) {
                        // tempPair holds the start offset of the current silence run and is -1
                        // during speech; with 640-byte frames, silence in frames 2 to 4 gives the
                        // pair (1280, 3200).
                        if (tempPair == -1) {
                            tempPair = index
                        }
                    } else {
                        if (tempPair != -1) {
                            newList.add(Pair(tempPair, index))
                            tempPair = -1
                        }
                    }
                }
                index += updateArray.size
            } catch (e: Exception) {
                AppLog.warn("receiveVoiceData $e")
            }
        }

        if (tempPair != -1) {
            newList.add(Pair(tempPair, index))
        }

        try {
            pcmFile.close()
        } catch (e: Exception) {
            AppLog.error(e)
        }
    }

    // The start is rounded up and the end rounded down, so (48000, 100000) becomes seconds 2 to 3.
    newList.forEach { item ->
        vadData.silenceData.add(
            FlutterPlayAudioManager.SilenceData(
                ceil(item.first * 1.0f / 32 / 1000).toInt(),
                (item.second / 32 / 1000)
            )
        )
    }
    // 0 means the whole file was scanned.
    vadData.state = if (FlutterPlayAudioManager.stopVadFlag) -1 else 0


    AppLog.info("getVADData [end] 耗时:[${Date().time - startTime}ms]")
    withContext(Dispatchers.Main) {
        result.success(JsonUtils.toJson(vadData))
    }
}
