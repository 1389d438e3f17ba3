/*
 * Wraps the native SoundPlus library: the library loads on first use of the object, initialize
 * obtains a native handle once, and process runs short PCM frames through it, returning the input
 * unchanged whenever processing cannot run.
 */
package ai.albeto.android.albeto.soundplus

object LibSoundPlus {
    private var loaded: Boolean = false
    private var handle: Long = 0L
    private var ready: Boolean = false
    var sampleRate: Int = 16000
    private var enabled: Boolean = true

    /** The DSP's tuning, set on the debug page: the AGC's largest gain and the noise floor. */
    var agcMaxGain: Int = 20
    var noiseFloor: Float = 5.656f

    private external fun albetoAlgoInit(): Long
    private external fun albetoAlgoGetVersion(): Int
    private external fun albetoAlgoProcess(
        handle: Long,
        input: ShortArray,
        length: Int
    ): ShortArray?

    init {
        System.loadLibrary("SoundPlus")
    }

    fun initialize() {
        if (!loaded) {
            loaded = initNative()
        }
    }

    fun initNative(): Boolean {
        if (ready) return true
        handle = albetoAlgoInit()
        // A zero handle means native init failed, so ready stays false and process passes audio
        // through.
        ready = handle != 0L
        return ready
    }

    fun getVersion(): Int {
        return albetoAlgoGetVersion()
    }

    fun process(inputData: ShortArray): ShortArray {
        if (!enabled) return inputData
        if (!ready) return inputData
        // Frames must hold 1 to 256 samples; a 320-sample frame comes back unprocessed.
        if (inputData.isEmpty() || inputData.size > 256) return inputData
        return albetoAlgoProcess(handle, inputData, inputData.size) ?: inputData
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
