/*
 * Converts 16-bit PCM sample arrays between interleaved stereo and mono, and between short and
 * float values. It also passes BleFile position arithmetic straight through to BleFile's own
 * helpers. Each conversion allocates a new output array and leaves its input unchanged.
 */
package app.storage

import com.torsatec.penblesdk.entity.BleFile

/**
 * PCM sample conversions and [BleFile] position helpers.
 */
object PcmConverter {
    private val TAG = PcmConverter::class.java.simpleName
    private val LINE_SEPARATOR: String =
        System.getProperty("line.separator") ?: "\n"

    fun shortToFloat(shortArray: ShortArray): FloatArray {
        val floatArray = FloatArray(shortArray.size)
        for (i in shortArray.indices) {
            // Values are copied without scaling, so floats keep the -32768..32767 range rather
            // than -1..1.
            floatArray[i] = shortArray[i].toFloat()
        }
        return floatArray
    }


    /**
     * 音声データ（short[]） 2チャネルから1チャネルに変換
     */
    fun downmixToMono(inAudioData: ShortArray): ShortArray {
        // Input must be interleaved left/right with an even length; for an odd length, the final i
        // + 1 index is out of bounds. For example, [100, 200, -50, 50] becomes [150, 0].
        val outAudioData = ShortArray(inAudioData.size / 2)
        for (i in inAudioData.indices step 2) {
            // The sum is computed as Int before halving, so it cannot overflow a short; the
            // division truncates toward zero, so (3 + -4) / 2 gives 0.
            val mixed = (inAudioData[i] + inAudioData[i + 1]) / 2
            outAudioData[i / 2] = mixed.toShort()
        }
        return outAudioData
    }

    /**
     * 音声データ（short[]）1チャネルから2チャネルに変換
     */
    fun upmixToStereo(inAudioData: ShortArray): ShortArray {
        // Each sample is copied into both a left and a right slot, so [7, -3] becomes [7, 7, -3,
        // -3].
        val outAudioData = ShortArray(inAudioData.size * 2)
        for (i in inAudioData.indices) {
            outAudioData[i * 2] = inAudioData[i]
            outAudioData[i * 2 + 1] = inAudioData[i]
        }
        return outAudioData
    }

    fun floatToShort(floats: FloatArray): ShortArray {
        val shorts = ShortArray(floats.size)
        for (i in floats.indices) {
            // toInt truncates toward zero, and toShort then keeps only the low 16 bits, so
            // out-of-range values wrap instead of clamping; 32768f becomes -32768.
            shorts[i] = floats[i].toInt().toShort()
        }
        return shorts
    }

    fun decodeBleFileKey(fileOffset: Int, fileHeadSize: Int, countInBlock: Int, index: Long, sizeOpus: Int): Long {
        return BleFile.toFileOffset(fileOffset, fileHeadSize, countInBlock, index, sizeOpus)

    }

    fun encodeBleFileKey(qnaSize: Int, fileHeadSize: Int, countInBlock: Int, pageOffset: Long, sizeOpus: Int): Long {
        return BleFile.toRawPosition(qnaSize, fileHeadSize, countInBlock, pageOffset, sizeOpus)
    }

    fun getBleFileTime(offset: Long): Long {
        return BleFile.toRawOffset(offset)
    }

    fun getBleFileOffset(offset: Long, type: Int): Long {
        return BleFile.toPageOffset(offset,type )
    }


}
