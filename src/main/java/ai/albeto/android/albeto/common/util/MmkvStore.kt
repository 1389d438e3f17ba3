/*
 * Wraps the default MMKV instance in a singleton that is created on first use. That first access
 * initializes MMKV with the application Context, so it must come after AppContentProvider has
 * stored the Context.
 */
package ai.albeto.android.albeto.common.util

import com.tencent.mmkv.MMKV

class MmkvStore private constructor() {

	private val mmkv: MMKV

	init {
		MMKV.initialize(AppContextHolder.getAppContext())
		mmkv = MMKV.defaultMMKV()
	}

	fun containsKey(key: String): Boolean {
		return mmkv.containsKey(key)
	}

	fun getLong(key: String): Long {
		return mmkv.decodeLong(key)
	}

	fun getString(key: String): String {
		// A missing key reads as an empty string, not null.
		return mmkv.decodeString(key) ?: ""
	}

	/**
	 * Writes only when the key is absent, so a stored true or false is kept.
	 */
	fun putBooleanIfAbsent(key: String, value: Boolean) {
		if (!mmkv.containsKey(key)) {
			mmkv.encode(key, value)
		}
	}

	fun putString(key: String, value: String) {
		mmkv.encode(key, value)
	}

	companion object {
		val instance: MmkvStore by lazy { MmkvStore() }
	}
}
