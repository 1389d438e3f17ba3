/*
 * Writes and reads WAV files with a fixed 44-byte header. headerBytes builds that header for mono,
 * 16 kHz, 16-bit PCM from the total file length. encodeWaveFile writes the header followed by
 * little-endian samples, while encodeWaveFileHeader writes only the header and replaces the file's
 * contents. The decode functions skip the first 44 bytes without validating them and return
 * samples either as shorts or as floats scaled by Short.MAX_VALUE.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import com.blankj.utilcode.util.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

object RiffWaveHelper {

    /**
     * The length passed to headerBytes includes the 44 header bytes: 1000 samples give 2044, so
     * the RIFF size is 2036 and the data size is 2000.
     */
    fun encodeWaveFile(file: File, data: ShortArray) {
        FileOutputStream(file).use { output ->
            output.write(headerBytes((data.size * 2).toLong() + 44))

            val bb = ByteBuffer.allocate(data.size * 2)
            bb.order(ByteOrder.LITTLE_ENDIAN)
            bb.asShortBuffer().put(data)

            val buffer = ByteArray(bb.limit())
            bb.get(buffer)
            output.write(buffer)
        }

    }

    /**
     * totalAudioLen is the whole file length including the header, as encodeWaveFile passes it,
     * and FileOutputStream truncates any existing file.
     */
    fun encodeWaveFileHeader(filePath: String, totalAudioLen: Long) {
        FileUtils.createOrExistsFile(filePath)
        FileOutputStream(File(filePath)).use { output ->
            output.write(headerBytes(totalAudioLen))
        }
    }


    // 根据音频数据长度动态计算WAV头
    private fun headerBytes(totalAudioLen: Long): ByteArray {
        // 确保音频数据长度有效
        require(totalAudioLen >= 44)

        // A length below 44 has already failed require with IllegalArgumentException at this
        // point.
        val header = ByteBuffer.allocate(44)
        header.order(ByteOrder.LITTLE_ENDIAN)

        header.put('R'.code.toByte())
        header.put('I'.code.toByte())
        header.put('F'.code.toByte())
        header.put('F'.code.toByte())
        header.putInt((totalAudioLen - 8).toInt())
        header.put('W'.code.toByte())
        header.put('A'.code.toByte())
        header.put('V'.code.toByte())
        header.put('E'.code.toByte())
        header.put('f'.code.toByte())
        header.put('m'.code.toByte())
        header.put('t'.code.toByte())
        header.put(' '.code.toByte())
        header.putInt(16)
        header.putShort(1.toShort())
        header.putShort(1.toShort())   // 单声道保持1
        header.putInt(16000)
        // The byte rate is 16000 samples per second times 2 bytes per mono 16-bit sample.
        header.putInt(32000)
        header.putShort(2.toShort())     // 块对齐保持2
        header.putShort(16)     // 位深度保持16
        header.put('d'.code.toByte())
        header.put('a'.code.toByte())
        header.put('t'.code.toByte())
        header.put('a'.code.toByte())
        header.putInt((totalAudioLen - 44).toInt())

        // Rewinding lets get copy all 44 bytes, since the limit stays at the capacity.
        header.position(0)
        val headerArray = ByteArray(header.limit())
        header.get(headerArray)
        return headerArray
    }



    /**
     * @return FloatArray between [-1.0f,1.0f]
     */
    fun decodePCMData(pcmData: ShortArray): FloatArray {
        val float = FloatArray(pcmData.size)
        for (index in pcmData.indices) {
            // Dividing by 32767 maps -32768 to about -1.00003, which coerceIn clamps to -1.0.
            float[index] = (pcmData[index] / Short.MAX_VALUE.toFloat()).coerceIn(-1.0f, 1.0f)
        }
        return float
    }


    /**
     * @return FloatArray between [-1.0f,1.0f]
     */
    fun decodeWaveFile(file: File): FloatArray {
        val baos = ByteArrayOutputStream()
        file.inputStream().use { it.copyTo(baos) }
        val buffer = ByteBuffer.wrap(baos.toByteArray())
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        // Offset 22 is the channel-count field of the header.
        val channel = buffer.getShort(22)
        buffer.position(44)
        // asShortBuffer keeps the little-endian order set above, and its limit counts only the
        // samples after position 44.
        val shortBuffer = buffer.asShortBuffer()
        val shortArray = ShortArray(shortBuffer.limit())
        shortBuffer.get(shortArray)
        val size = shortArray.size / channel
        val float = FloatArray(size)
        for (index in 0 until size) {
            float[index] =
                when (channel.toInt()) {
                    // Any channel count other than 1 is read as two interleaved channels, and each
                    // left/right pair is averaged into one value.
                    1 -> (shortArray[index] / Short.MAX_VALUE.toFloat()).coerceIn(-1.0f, 1.0f)
                    else -> ((shortArray[2 * index] + shortArray[2 * index + 1]) / Short.MAX_VALUE.toFloat() / 2.0f).coerceIn(
                        -1.0f,
                        1.0f
                    )
                }
        }
        return float
    }

    /**
     * Returns the raw samples after the header with no channel handling, and a trailing odd byte
     * is left out by asShortBuffer.
     */
    fun decodeWaveFileShort(file: File): ShortArray {
        val baos = ByteArrayOutputStream()
        file.inputStream().use { it.copyTo(baos) }
        val buffer = ByteBuffer.wrap(baos.toByteArray())
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.position(44)
        val shortBuffer = buffer.asShortBuffer()
        val shortArray = ShortArray(shortBuffer.limit())
        shortBuffer.get(shortArray)
        return shortArray
    }
}
