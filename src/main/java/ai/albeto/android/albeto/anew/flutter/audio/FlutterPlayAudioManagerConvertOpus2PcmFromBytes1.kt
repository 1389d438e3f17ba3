package ai.albeto.android.albeto.anew.flutter.audio

import audio.codec.CodecFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog

internal suspend fun flutterPlayAudioManagerConvertOpus2PcmFromBytes1(call: MethodCall, result: MethodChannel.Result) {
    val bytes = call.argument<ByteArray>("bytes")
    if (bytes == null) {
        withContext(Dispatchers.Main) {
            result.error("-1", "bytes not exists", null)
        }
        return
    }
    // Filled across decoder callbacks and turned into one array when decoding finishes.
    val pcmByteList = arrayListOf<Byte>()
    val decoder = CodecFactory.createOpus(1)
    decoder.setOnPcm { pcm, _ ->
        if (pcm != null) {
            appendPcmBytes(pcmByteList, pcm)
        }
    }
    decoder.setOnFinished {
        GlobalScope.launch(Dispatchers.Main) {
            result.success(pcmByteList.toByteArray())
        }
    }
    var decodeIndex = 0L
    var index = 0
    while (index < bytes.size) {
        // The end is clamped to the input size: 3000 bytes gives [0,1280), [1280,2560),
        // [2560,3000).
        val byteArray = bytes.copyOfRange(index, if (index + 1280 < bytes.size) index + 1280 else bytes.size)
        try {
            decoder.write(byteArray, decodeIndex)
        } catch (e: Exception) {
            AppLog.error("receiveVoiceData $e")
            withContext(Dispatchers.Main) {
                result.error("-2", "convertPcm Fail", null)
            }
            // Returns without calling finish after the error reply.
            return
        }
        // The offset uses the real chunk size, so it only differs from index after the last chunk.
        decodeIndex += byteArray.size
        index += 1280
    }
    decoder.finish(1)
}

// Appends the samples as 16-bit little-endian PCM bytes
private fun appendPcmBytes(pcmByteList: ArrayList<Byte>, pcm: ShortArray) {
    for (shortValue in pcm) {
        pcmByteList.add((shortValue.toInt() and 0xFF).toByte())
        pcmByteList.add((shortValue.toInt() shr 8 and 0xFF).toByte())
    }
}
