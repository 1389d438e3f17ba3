package ai.albeto.android.albeto.common.util

import com.tencent.mmkv.MMKV

/**
 * The app's settings store. It reads and writes MMKV's default instance, the same store as
 * MmkvStore, so a key written through either is read back through the other.
 */
class PreferencesUtil private constructor() {

    private val mmkv: MMKV

    init {
        MMKV.initialize(AppContextHolder.getAppContext())
        mmkv = MMKV.defaultMMKV()
    }

    /** A missing key gives "". */
    fun getString(key: String): String = mmkv.decodeString(key) ?: ""

    fun getBoolean(key: String): Boolean = mmkv.decodeBool(key, false)

    fun getInt(key: String): Int = mmkv.decodeInt(key, 0)

    fun getLong(key: String): Long = mmkv.decodeLong(key, 0L)

    fun putString(key: String, value: String) {
        mmkv.encode(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        mmkv.encode(key, value)
    }

    fun putInt(key: String, value: Int) {
        mmkv.encode(key, value)
    }

    fun putLong(key: String, value: Long) {
        mmkv.encode(key, value)
    }

    /** Stores a String, Boolean, Int, Long or Float under its own type. */
    fun put(key: String, value: Any) {
        when (value) {
            is String -> mmkv.encode(key, value)
            is Boolean -> mmkv.encode(key, value)
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            else -> throw IllegalArgumentException("unsupported type for $key: ${value.javaClass}")
        }
    }

    fun remove(key: String) {
        mmkv.removeValueForKey(key)
    }

    fun removeKeys(vararg keys: String) {
        mmkv.removeValuesForKeys(arrayOf(*keys))
    }

    companion object {
        private val store: PreferencesUtil by lazy { PreferencesUtil() }

        @JvmStatic
        fun getInstance(): PreferencesUtil = store
    }
}
