/*
 * Decodes Opus bytes passed in the Flutter call and replies with the PCM as one byte array. The
 * sink collects decoded samples into a shared list, and the reset listener replies with that list
 * on the main thread. The input is fed in 1280-byte slices before reset is called.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import audio.codec.CodecFactory
import audio.stream.AudioDecoder
import audio.stream.AudioSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog

internal suspend fun convertOpus2PcmFromBytes(call: MethodCall, result: MethodChannel.Result) {
    val bytes = call.argument<ByteArray>("bytes")
    if (bytes == null) {
        withContext(Dispatchers.Main) {
            convertOpus2PcmFromBytesMissing(result)
        }
        return
    }
    // Filled by the sink and read by the reset listener when it replies.
    val pcmByteList = arrayListOf<Byte>()
    val decoder = CodecFactory.createOpus(1)
    decoder.setPcmOutput(AudioSink { pcm, _ ->
        if (pcm is ShortArray) {
            appendPcmBytes(pcmByteList, pcm)
        }
    })
    decoder.setResetListener(AudioDecoder {
        GlobalScope.launch(Dispatchers.Main) {
            convertOpus2PcmFromBytesSuccess(result, pcmByteList)
        }
    })
    var decodeIndex = 0L
    var index = 0
    while (index < bytes.size) {
        // The end is clamped to the array size, so 3000 bytes give slices 0–1280, 1280–2560 and
        // 2560–3000; empty input skips the loop and still calls reset.
        val byteArray = bytes.copyOfRange(index, if (index + 1280 < bytes.size) index + 1280 else bytes.size)
        try {
            decoder.write(byteArray, decodeIndex)
        } catch (e: Exception) {
            AppLog.error("receiveVoiceData $e")
            withContext(Dispatchers.Main) {
                convertOpus2PcmFromBytesFailed(result)
            }
            return
        }
        decodeIndex += byteArray.size
        index += 1280
    }
    decoder.reset(1)
}

// Appends the samples as 16-bit little-endian PCM bytes
private fun appendPcmBytes(pcmByteList: ArrayList<Byte>, pcm: ShortArray) {
    for (shortValue in pcm) {
        pcmByteList.add((shortValue.toInt() and 0xFF).toByte())
        pcmByteList.add((shortValue.toInt() shr 8 and 0xFF).toByte())
    }
}
