/*
 * Answers feature flag and app config lookups at once from values saved by an earlier run, while
 * asking FlutterFeatureFlagManager for current values in the background. Each getter records its
 * key, returns the snapshot value (null or false when absent) and starts a manager call whose
 * callback writes into a live cache and saves that whole cache as JSON. Snapshots are filled only
 * in init, so callback values reach callers only after the provider is built again. refresh,
 * called directly or from a Flutter method call, asks the manager again for every recorded key.
 */
package ai.albeto.android.albeto.anew.flutter

import ai.albeto.android.albeto.common.util.MmkvStore
import app.agent.FeatureProvider
import java.util.Collections
import logging.AppLog
import org.json.JSONObject

class FlutterBleFeatureProvider(private val manager: FlutterFeatureFlagManager) : FeatureProvider {
    /**
     * Store that persistCache writes whole caches to and loadCache reads them back from, one
     * string per storage key.
     */
    private val preferences = MmkvStore.instance

    /**
     * Live caches are filled by loadCacheFromStorage and then changed only by manager callbacks
     * through updateCacheValue; the getters never read them, only the snapshots.
     */
    private val featureFlagEnabledCache: MutableMap<String, Any?> =
        Collections.synchronizedMap(mutableMapOf())

    private val featureFlagValueCache: MutableMap<String, Any?> =
        Collections.synchronizedMap(mutableMapOf())

    private val appFeatureConfigCache: MutableMap<String, Any?> =
        Collections.synchronizedMap(mutableMapOf())

    // Values loaded from storage at startup; callbacks only update the live caches above.
    private val featureFlagEnabledSnapshot: MutableMap<String, Any?> =
        Collections.synchronizedMap(mutableMapOf())

    private val featureFlagValueSnapshot: MutableMap<String, Any?> =
        Collections.synchronizedMap(mutableMapOf())

    private val appFeatureConfigSnapshot: MutableMap<String, Any?> =
        Collections.synchronizedMap(mutableMapOf())

    /**
     * Keys asked for so far, plus every key loaded from storage; nothing removes them, so refresh
     * keeps asking for every key ever seen.
     */
    private val requestedFeatureFlagEnabledKeys: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    private val requestedFeatureFlagValueKeys: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    private val requestedAppFeatureConfigKeys: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    /**
     * Storage is loaded before the Flutter handler is installed, so a refresh arriving from
     * Flutter already sees the stored keys.
     */
    init {
        loadCacheFromStorage()
        setupMethodCallHandler()
        AppLog.tag(TAG).info(
            "cache types enabled=${featureFlagEnabledCache::class.java} value=${featureFlagValueCache::class.java} config=${appFeatureConfigCache::class.java}"
        )
    }

    /**
     * containsKey is used so a stored key whose value loaded as null still counts as a hit; both
     * branches start the same manager call, and only the miss branch logs the callback.
     */
    override fun getAppFeatureConfig(key: String): Any? {
        requestedAppFeatureConfigKeys.add(key)
        return if (appFeatureConfigSnapshot.containsKey(key)) {
            manager.getAppFeatureConfig(key) { forwardValue ->
                updateCacheValue(appFeatureConfigCache, key, forwardValue, "app config")
                persistAppFeatureConfigCache()
            }
            // Returns the startup value, not the value the callback above may deliver; for
            // example, a stored 5 stays 5 here until the next startup, even if the callback saves
            // 7.
            appFeatureConfigSnapshot[key]
        } else {
            manager.getAppFeatureConfig(key) { forwardValue ->
                AppLog.tag(TAG).info("getAppFeatureConfig callback: $key -> $forwardValue")
                updateCacheValue(appFeatureConfigCache, key, forwardValue, "app config")
                persistAppFeatureConfigCache()
            }
            null
        }
    }

    override fun getFeatureFlag(key: String): Any? {
        requestedFeatureFlagValueKeys.add(key)
        return if (featureFlagValueSnapshot.containsKey(key)) {
            manager.getFeatureFlag(key) { forwardValue ->
                updateCacheValue(featureFlagValueCache, key, forwardValue, "feature flag value")
                persistFeatureFlagValueCache()
            }
            featureFlagValueSnapshot[key]
        } else {
            manager.getFeatureFlag(key) { forwardValue ->
                AppLog.tag(TAG).info("getFeatureFlag callback: $key -> $forwardValue")
                updateCacheValue(featureFlagValueCache, key, forwardValue, "feature flag value")
                persistFeatureFlagValueCache()
            }
            null
        }
    }

    /**
     * A null check stands in for containsKey here, so a stored null falls to the miss branch and
     * returns false. This method writes to the same cache and key as getAppFeatureConfig, so a key
     * read both ways is overwritten by whichever callback runs last.
     */
    override fun isAppFeatureConfigEnabled(key: String): Boolean {
        requestedAppFeatureConfigKeys.add(key)
        val cached = appFeatureConfigSnapshot[key]
        return if (cached != null) {
            manager.isAppFeatureConfigEnabled(key) { forwardValue ->
                updateCacheValue(appFeatureConfigCache, key, forwardValue, "app config enabled")
                persistAppFeatureConfigCache()
            }
            // A stored "1" gives true, while a stored "yes" falls to the default and gives false.
            parseBool(cached, false)
        } else {
            manager.isAppFeatureConfigEnabled(key) { forwardValue ->
                AppLog.tag(TAG).info("isAppFeatureConfigEnabled callback: $key -> $forwardValue")
                updateCacheValue(appFeatureConfigCache, key, forwardValue, "app config enabled")
                persistAppFeatureConfigCache()
            }
            false
        }
    }

    /**
     * Same flow as isAppFeatureConfigEnabled, but it uses the separate enabled-flag snapshot and
     * cache, so a flag's enabled state and its value are stored apart.
     */
    override fun isFeatureFlagEnabled(key: String): Boolean {
        requestedFeatureFlagEnabledKeys.add(key)
        val cached = featureFlagEnabledSnapshot[key]
        return if (cached != null) {
            manager.isFeatureFlagEnabled(key) { forwardValue ->
                updateCacheValue(featureFlagEnabledCache, key, forwardValue, "feature flag enabled")
                persistFeatureFlagEnabledCache()
            }
            parseBool(cached, false)
        } else {
            manager.isFeatureFlagEnabled(key) { forwardValue ->
                AppLog.tag(TAG).info("isFeatureFlagEnabled callback: $key -> $forwardValue")
                updateCacheValue(featureFlagEnabledCache, key, forwardValue, "feature flag enabled")
                persistFeatureFlagEnabledCache()
            }
            false
        }
    }

    /**
     * Returns as soon as the requests are sent; the new values arrive later through the callbacks.
     */
    fun refresh() {
        AppLog.tag(TAG).info("refresh called")
        refreshRequestedKeys()
    }

    /**
     * Strings are compared without case, so "TRUE" is true; numbers are truncated first, so 0.5
     * gives false and 2 gives true; any other type returns default.
     */
    private fun parseBool(raw: Any?, default: Boolean): Boolean =
        when (raw) {
            is Boolean ->
                raw

            is String ->
                when (raw.lowercase()) {
                    "1", "true" ->
                        true

                    "0", "false" ->
                        false

                    else ->
                        default
                }

            is Number ->
                raw.toInt() != 0

            else ->
                default
        }

    private fun persistAppFeatureConfigCache() {
        persistCache(STORAGE_APP_FEATURE_CONFIG_CACHE, appFeatureConfigCache)
    }

    /**
     * Rewrites the full map under cacheKey on every call; a null value is stored as JSON null so
     * the key is kept, e.g. {a=true, b=null} becomes {"a":true,"b":null}.
     */
    private fun persistCache(cacheKey: String, map: Map<String, Any?>) {
        val json = JSONObject()
        for ((key, value) in map) {
            json.put(key, value ?: JSONObject.NULL)
        }
        preferences.putString(cacheKey, json.toString())
    }

    private fun persistFeatureFlagEnabledCache() {
        persistCache(STORAGE_FEATURE_FLAG_ENABLED_CACHE, featureFlagEnabledCache)
    }

    private fun persistFeatureFlagValueCache() {
        persistCache(STORAGE_FEATURE_FLAG_VALUE_CACHE, featureFlagValueCache)
    }

    /**
     * Every recorded key is asked for again, each with its own callback.
     */
    private fun refreshRequestedKeys() {
        requestedFeatureFlagEnabledKeys.forEach { key ->
            manager.isFeatureFlagEnabled(key) {
                // A null result here reaches updateCacheValue and removes the key, unlike the two
                // loops below, which keep the old value when the result is null.
                updateCacheValue(featureFlagEnabledCache, key, it, "feature flag enabled")
                AppLog.tag(TAG).info("refresh feature flag enabled: $key -> $it")
                persistFeatureFlagEnabledCache()
            }
        }
        requestedFeatureFlagValueKeys.forEach { key ->
            manager.getFeatureFlag(key) {
                if (it != null) {
                    updateCacheValue(featureFlagValueCache, key, it, "feature flag value")
                } else {
                    AppLog.tag(TAG).warn("refresh feature flag value: $key -> null (skip)")
                }
                AppLog.tag(TAG).info("refresh feature flag value: $key -> $it")
                // The cache is saved even when the value was skipped, which rewrites unchanged
                // data.
                persistFeatureFlagValueCache()
            }
        }
        requestedAppFeatureConfigKeys.forEach { key ->
            manager.getAppFeatureConfig(key) {
                if (it != null) {
                    updateCacheValue(appFeatureConfigCache, key, it, "app config")
                } else {
                    AppLog.tag(TAG).warn("refresh app config: $key -> null (skip)")
                }
                AppLog.tag(TAG).info("refresh app config: $key -> $it")
                persistAppFeatureConfigCache()
            }
        }
    }

    private fun setupMethodCallHandler() {
        // When channel is null no handler is installed, and refresh can then only be started by
        // calling it directly.
        manager.channel?.setMethodCallHandler { call, result ->
            when (call.method) {
                "refreshTechConfig", "refreshAppFeatureConfig" -> {
                    AppLog.tag(TAG).info("received refreshAppFeatureConfig from Flutter")
                    refresh()
                    // Replies true as soon as the requests are sent, before any of their callbacks
                    // has run.
                    result.success(true)
                }

                else ->
                    result.notImplemented()
            }
        }
    }

    /**
     * A null or JSON null value removes the key, so the next save drops it and the next startup's
     * snapshot has no entry for it, and the getters then return null or false.
     */
    private fun updateCacheValue(
        map: MutableMap<String, Any?>,
        key: String,
        value: Any?,
        source: String
    ) {
        if (value == null || value == JSONObject.NULL) {
            map.remove(key)
            return
        }
        // A failure while storing the value is logged and ignored, leaving the previous value in
        // place.
        try {
            map[key] = value
        } catch (e: Exception) {
            AppLog.tag(TAG)
                .warn("updateCacheValue failed: $source $key -> $value, error=$e")
        }
    }

    private fun loadCache(cacheKey: String, map: MutableMap<String, Any?>) {
        val raw = preferences.getString(cacheKey)
        // An empty stored string returns early, leaving the map empty.
        if (raw.isEmpty()) {
            return
        }
        try {
            val json = JSONObject(raw)
            for (key in json.keys()) {
                // JSON null is turned back into a Kotlin null so entries match what persistCache
                // wrote.
                val entryValue = when (val value = json.get(key)) {
                    JSONObject.NULL ->
                        null

                    else ->
                        value
                }
                map[key] = entryValue
            }
        } catch (e: Exception) {
            // Parse errors are logged and ignored; entries added before the failing key stay in
            // the map.
            AppLog.tag(TAG).warn("loadCache failed: $cacheKey, error=$e")
        }
    }

    private fun loadCacheFromStorage() {
        val enabledCache = featureFlagEnabledCache
        val valueCache = featureFlagValueCache
        val configCache = appFeatureConfigCache
        loadCache(STORAGE_FEATURE_FLAG_ENABLED_CACHE, enabledCache)
        loadCache(STORAGE_FEATURE_FLAG_VALUE_CACHE, valueCache)
        loadCache(STORAGE_APP_FEATURE_CONFIG_CACHE, configCache)
        // Seeding the requested sets lets refresh update stored keys before any caller has asked
        // for them in this run.
        requestedFeatureFlagEnabledKeys.addAll(enabledCache.keys)
        requestedFeatureFlagValueKeys.addAll(valueCache.keys)
        requestedAppFeatureConfigKeys.addAll(configCache.keys)
        // Snapshots are copies, so later callback writes to the live caches do not change what the
        // getters return.
        featureFlagEnabledSnapshot.clear()
        featureFlagEnabledSnapshot.putAll(enabledCache)
        featureFlagValueSnapshot.clear()
        featureFlagValueSnapshot.putAll(valueCache)
        appFeatureConfigSnapshot.clear()
        appFeatureConfigSnapshot.putAll(configCache)
        AppLog.tag(TAG).info(" FeatureFlag loadCache enabled=$featureFlagEnabledSnapshot")
        AppLog.tag(TAG).info("FeatureFlag loadCache value=$featureFlagValueSnapshot")
    }

    /**
     * Renaming these storage keys would leave earlier saved caches unread, and every lookup would
     * start as a miss.
     */
    companion object {
        private const val TAG = "FlutterBleFeatureProvider"
        private const val STORAGE_FEATURE_FLAG_ENABLED_CACHE = "feature_flag_enabled_cache"
        private const val STORAGE_FEATURE_FLAG_VALUE_CACHE = "feature_flag_value_cache"
        private const val STORAGE_APP_FEATURE_CONFIG_CACHE = "app_feature_config_cache"
    }
}
