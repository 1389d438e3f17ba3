/*
 * Binds to the native library "lame" and exposes one lazily created, shared instance whose
 * external methods run in that library. Loading happens when the companion object is first
 * touched, so any call through getInstance reaches native code only after the library is loaded.
 */
package ai.albeto.android.albeto.lame

class LameUtils {
    companion object {
        init {
            // Runs once, when the companion is initialised. If the library cannot be found, the
            // first access throws instead of returning an instance.
            System.loadLibrary("lame")
        }

        @JvmStatic
        private var instance: LameUtils? = null

        fun getInstance(): LameUtils {
            // Double-checked creation. The outer test skips locking once an instance exists, and
            // the inner test stops two racing threads from each building one.
            if (null == instance) {
                synchronized(LameUtils::class.java) {
                    if (null == instance) {
                        instance = LameUtils()
                    }
                }
            }

            return instance!!
        }

    }

    external fun initReWrite(
        inSampleRate: Int,
        nChannels: Int,
        outSampleRate: Int,
        outBitrate: Int,
        quality: Int,
        fileName: String
    )

    external fun encode(buffer_l: ShortArray, buffer_r: ShortArray, samples: Int): Int
    external fun flush(): Int
    external fun close()
    external fun writeTags()

}
