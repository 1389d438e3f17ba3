/*
 * Gives native Android code access to feature flags and app configuration held on the Dart side of
 * a Flutter app, by calling methods over one MethodChannel. Each query comes in a callback form
 * and, for most, a suspend form. Some forms hand off to helpers inherited from FlutterBridge. The
 * others are written out here: they read the channel, launch the call on the main dispatcher and
 * turn the MethodChannel.Result into a value, so a failed call, an unimplemented method or a
 * missing channel ends in null rather than an exception. The class is reached only through its one
 * lazily created instance, and the channel and log tag it uses come from the base class.
 */
package ai.albeto.android.albeto.anew.flutter

import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.AppLog

/**
 * Feature flag management bridge.
 *
 * Method names and response semantics:
 * - isFeatureFlagEnabled(key) -> bool
 * - getFeatureFlag(key) -> Any?
 */
class FlutterFeatureFlagManager private constructor() : FlutterBridge(CHANNEL, TAG) {

    companion object {
        /**
         * Both ends of the bridge are joined only by this string, so the Dart side must register
         * its handler under exactly this name.
         */
        private const val CHANNEL = "albeto.flutter/featureFlag"
        private const val TAG = "FlutterFeatureFlag"

        /**
         * A lazy delegate with default settings is synchronized, so concurrent first reads still
         * build one object, and the private constructor leaves this as the only way to get one.
         */
        val instance: FlutterFeatureFlagManager by lazy { FlutterFeatureFlagManager() }
    }

    fun getAllFlags(callback: (Any?) -> Unit) {
        invokeMap("getAllFlags", callback = callback)
    }

    suspend fun getAllFlagsSuspend(): Map<String, Any?>? {
        return invokeMapSuspend("getAllFlags")
    }

    /**
     * The reply is passed on raw, whatever type Dart sends; an error reply, notImplemented and a
     * missing channel all become null, which the callback cannot tell apart from a config that is
     * really null.
     */
    fun getAppFeatureConfig(key: String, callback: (Any?) -> Unit) {
        val method = "getAppFeatureConfig"
        val args = mapOf("key" to key)
        // Copied into a local so that the value checked for null is the one the launched coroutine
        // uses later, and so that it smart-casts to non-null.
        val ch = channel
        if (ch == null) {
            AppLog.tag(tag).warn("Channel is nil for method $method")
            // Runs at once on the caller's thread, while on the other paths the callback runs
            // later on the main thread.
            callback(null)
            return
        }
        // invokeMethod must be called on the Android main thread, so the call is posted there even
        // when this method already runs on it. The method returns before any reply arrives, and
        // GlobalScope ties the work to no lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            ch.invokeMethod(method, args, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    callback(result)
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    AppLog.tag(tag).error("$method error: $errorCode - $errorMessage")
                    callback(null)
                }

                override fun notImplemented() {
                    AppLog.tag(tag).warn("$method not implemented")
                    callback(null)
                }
            })
        }
    }

    /**
     * Suspends until the reply comes. Cancelling the caller does not stop the channel call,
     * because no cancellation handler is registered; a reply that arrives later is dropped by the
     * isActive checks.
     */
    suspend fun getAppFeatureConfigSuspend(key: String): Any? {
        val method = "getAppFeatureConfig"
        val args = mapOf("key" to key)
        return suspendCancellableCoroutine<Any?> { continuation ->
            val ch = channel
            if (ch == null) {
                AppLog.tag(tag).warn("Channel is nil for method $method")
                // The isActive guard leaves an already cancelled continuation alone instead of
                // trying to resume it.
                if (continuation.isActive) continuation.resume(null)
            } else {
                // GlobalScope, not the caller's scope, so this launch keeps running when the
                // suspended caller is cancelled.
                GlobalScope.launch(Dispatchers.Main) {
                    ch.invokeMethod(method, args, object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            if (continuation.isActive) continuation.resume(result)
                        }

                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                            AppLog.tag(tag).error("$method error: $errorCode - $errorMessage")
                            if (continuation.isActive) continuation.resume(null)
                        }

                        override fun notImplemented() {
                            AppLog.tag(tag).warn("$method not implemented")
                            if (continuation.isActive) continuation.resume(null)
                        }
                    })
                }
            }
        }
    }

    /**
     * Same flow as getAppFeatureConfig with the getFeatureFlag method; the value reaches the
     * callback in whatever type the Dart side sends.
     */
    fun getFeatureFlag(key: String, callback: (Any?) -> Unit) {
        val method = "getFeatureFlag"
        val args = mapOf("key" to key)
        val ch = channel
        if (ch == null) {
            AppLog.tag(tag).warn("Channel is nil for method $method")
            callback(null)
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            ch.invokeMethod(method, args, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    callback(result)
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    AppLog.tag(tag).error("$method error: $errorCode - $errorMessage")
                    callback(null)
                }

                override fun notImplemented() {
                    AppLog.tag(tag).warn("$method not implemented")
                    callback(null)
                }
            })
        }
    }

    /**
     * Suspend twin of getFeatureFlag, with the same cancellation behaviour as
     * getAppFeatureConfigSuspend.
     */
    suspend fun getFeatureFlagSuspend(key: String): Any? {
        val method = "getFeatureFlag"
        val args = mapOf("key" to key)
        return suspendCancellableCoroutine<Any?> { continuation ->
            val ch = channel
            if (ch == null) {
                AppLog.tag(tag).warn("Channel is nil for method $method")
                if (continuation.isActive) continuation.resume(null)
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    ch.invokeMethod(method, args, object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            if (continuation.isActive) continuation.resume(result)
                        }

                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                            AppLog.tag(tag).error("$method error: $errorCode - $errorMessage")
                            if (continuation.isActive) continuation.resume(null)
                        }

                        override fun notImplemented() {
                            AppLog.tag(tag).warn("$method not implemented")
                            if (continuation.isActive) continuation.resume(null)
                        }
                    })
                }
            }
        }
    }

    /**
     * Hands off to the base helper invokeOptionalMap, whereas the suspend form below does its own
     * Map filtering.
     */
    fun getFeatureFlagPayload(key: String, callback: (Any?) -> Unit) {
        invokeOptionalMap("getFeatureFlagPayload", mapOf("key" to key), callback)
    }

    suspend fun getFeatureFlagPayloadSuspend(key: String): Map<String, Any?>? {
        val method = "getFeatureFlagPayload"
        val args = mapOf("key" to key)
        return suspendCancellableCoroutine<Map<String, Any?>?> { continuation ->
            val ch = channel
            if (ch == null) {
                AppLog.tag(tag).warn("Channel is nil for method $method")
                if (continuation.isActive) continuation.resume(null)
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    ch.invokeMethod(method, args, object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            // Anything other than a map is treated as no payload
                            @Suppress("UNCHECKED_CAST")
                            val payload = result as? Map<String, Any?>
                            // The cast tests only for Map, because generic types are erased. A map
                            // whose keys are not Strings still gets through and fails only where a
                            // key is read as a String.
                            if (continuation.isActive) continuation.resume(payload)
                        }

                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                            AppLog.tag(tag).error("$method error: $errorCode - $errorMessage")
                            if (continuation.isActive) continuation.resume(null)
                        }

                        override fun notImplemented() {
                            AppLog.tag(tag).warn("$method not implemented")
                            if (continuation.isActive) continuation.resume(null)
                        }
                    })
                }
            }
        }
    }

    /**
     * Calls the same Dart method as getFeatureFlag, but through invokeString, for flags whose
     * value is read as text.
     */
    fun getFeatureFlagString(key: String, callback: (Any?) -> Unit) {
        invokeString("getFeatureFlag", mapOf("key" to key), callback)
    }

    suspend fun getFeatureFlagStringSuspend(key: String): String? {
        val method = "getFeatureFlag"
        val args = mapOf("key" to key)
        return suspendCancellableCoroutine<String?> { continuation ->
            val ch = channel
            if (ch == null) {
                AppLog.tag(tag).warn("Channel is nil for method $method")
                if (continuation.isActive) continuation.resume(null)
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    ch.invokeMethod(method, args, object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            // Anything other than a string is treated as no value
                            val value = result as? String
                            // Nothing is converted: a flag that holds true arrives as a Boolean
                            // and resolves to null, not "true".
                            if (continuation.isActive) continuation.resume(value)
                        }

                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                            AppLog.tag(tag).error("$method error: $errorCode - $errorMessage")
                            if (continuation.isActive) continuation.resume(null)
                        }

                        override fun notImplemented() {
                            AppLog.tag(tag).warn("$method not implemented")
                            if (continuation.isActive) continuation.resume(null)
                        }
                    })
                }
            }
        }
    }

    /**
     * Takes no key; invokeMap runs with its default arguments apart from the callback.
     */
    fun getTechConfig(callback: (Any?) -> Unit) {
        invokeMap("getTechConfig", callback = callback)
    }

    /**
     * Asks Dart directly for an enabled state, instead of reading getAppFeatureConfig and testing
     * the value here.
     */
    fun isAppFeatureConfigEnabled(key: String, callback: (Any?) -> Unit) {
        invokeBool("isAppFeatureConfigEnabled", mapOf("key" to key), callback = callback)
    }

    suspend fun isAppFeatureConfigEnabledSuspend(key: String): Boolean {
        return invokeBoolSuspend("isAppFeatureConfigEnabled", mapOf("key" to key))
    }

    /**
     * Alias that forwards to isFeatureFlagEnabled, so both names reach the same channel method
     * with the same key.
     */
    fun isFeatureEnabled(key: String, callback: (Any?) -> Unit) {
        isFeatureFlagEnabled(key, callback)
    }

    /**
     * Suspend alias of isFeatureFlagEnabledSuspend.
     */
    suspend fun isFeatureEnabledSuspend(key: String): Boolean {
        return isFeatureFlagEnabledSuspend(key)
    }

    fun isFeatureFlagEnabled(key: String, callback: (Any?) -> Unit) {
        invokeBool("isFeatureFlagEnabled", mapOf("key" to key), callback = callback)
    }

    suspend fun isFeatureFlagEnabledSuspend(key: String): Boolean {
        return invokeBoolSuspend("isFeatureFlagEnabled", mapOf("key" to key))
    }

    /**
     * A missing callback is replaced by a no-op lambda, so invokeBool always gets a function to
     * call and callers can trigger a reload without waiting for it.
     */
    fun reloadFeatureFlags(callback: ((Any?) -> Unit)? = null) {
        invokeBool("reloadFeatureFlags", callback = callback ?: {})
    }

    /**
     * Suspend form of the reload, returning the Boolean that invokeBoolSuspend gives back for the
     * call.
     */
    suspend fun reloadFeatureFlagsSuspend(): Boolean {
        return invokeBoolSuspend("reloadFeatureFlags")
    }
}
