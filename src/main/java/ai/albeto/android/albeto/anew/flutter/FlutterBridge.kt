package ai.albeto.android.albeto.anew.flutter

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.AppLog

/**
 * Base class for Flutter MethodChannel-based bridges.
 * Provides common functionality for initializing and managing Flutter method channels.
 * 
 * This abstract class standardizes the pattern of:
 * 1. Setting up a method channel between native and Flutter
 * 2. Invoking Flutter methods and mapping their results
 * 
 * @property channelName The name of the Flutter method channel
 * @property tag A tag for logging purposes (defaults to "FlutterBridge")
 */
abstract class FlutterBridge(
        private val channelName: String,
        @PublishedApi internal val tag: String = "FlutterBridge"
) {
    @PublishedApi
    internal var channel: MethodChannel? = null
        /**
         * Only init assigns this. Until initAll runs, every invoke* call skips the channel and
         * reports its default.
         */
        private set

    companion object {
        /**
         * Initialize and setup all Flutter bridges for the given engine.
         * 
         * @param flutterEngine The Flutter engine to setup channels for
         * @param bridges List of FlutterBridge instances to initialize
         */
        fun initAll(
                flutterEngine: FlutterEngine,
                bridges: List<FlutterBridge>
        ) {
            // Each bridge builds a new MethodChannel on this engine. Calling initAll again rebinds
            // bridges to the new engine and drops the old channel.
            bridges.forEach { bridge -> bridge.init(flutterEngine) }
            AppLog.info("FlutterBridge: Initialized ${bridges.size} bridges")
        }
    }

    /**
     * Initialize the bridge with a Flutter engine by creating its method channel.
     */
    private fun init(flutterEngine: FlutterEngine) {
        // Replaces any channel from an earlier engine.
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)

        AppLog.tag(tag).info("$tag initialized with channel: $channelName")
    }

    /** Helper to invoke a Void (null) result method on the Channel. */
    fun invokeVoid(
            method: String,
            args: Map<String, Any>? = null,
            callback: (() -> Unit)? = null
    ) {
        val ch = channel
        // With no channel, the callback runs at once on the caller's thread, before this call
        // returns, not later on the main thread.
        if (ch == null) {
            AppLog.tag(tag).warn("Channel is nil for method $method")
            callback?.invoke()
            return
        }

        // Flutter requires invokeMethod on the platform main thread. GlobalScope keeps this launch
        // apart from the caller's scope, so a cancelled caller does not stop the channel call.
        GlobalScope.launch(Dispatchers.Main) {
            ch.invokeMethod(
                    method,
                    args,
                    object : MethodChannel.Result {
                        // Every outcome calls the callback exactly once. Errors are only logged,
                        // never passed on.
                        override fun success(result: Any?) {
                            callback?.invoke()
                        }

                        override fun error(code: String, errorMessage: String?, errorDetails: Any?) {
                            AppLog.tag(tag).error("$method error: $code - $errorMessage")
                            callback?.invoke()
                        }

                        override fun notImplemented() {
                            AppLog.tag(tag).warn("$method not implemented")
                            callback?.invoke()
                        }
                    }
            )
        }
    }

    /** Creates a Result handler that executes the logic based on the transform function. */
    inline fun <T> createResultHandler(
            method: String,
            defaultValue: T,
            crossinline transform: (Any?) -> T,
            crossinline callback: (T) -> Unit
    ): MethodChannel.Result {
        // The transform runs only on success. Errors and notImplemented skip it and go straight to
        // defaultValue.
        return object : MethodChannel.Result {
            override fun success(result: Any?) {
                callback(transform(result))
            }

            override fun error(code: String, errorMessage: String?, errorDetails: Any?) {
                AppLog.tag(tag).error("$method error: $code - $errorMessage")
                callback(defaultValue)
            }

            override fun notImplemented() {
                AppLog.tag(tag).warn("$method not implemented")
                callback(defaultValue)
            }
        }
    }

    /** Generic safe cast invocation on the main dispatcher. */
    inline fun <reified T> invoke(
            method: String,
            args: Map<String, Any?>? = null,
            defaultValue: T,
            crossinline callback: (T) -> Unit
    ) {
        val ch = channel
        if (ch == null) {
            AppLog.tag(tag).warn("Channel is nil for method $method")
            callback(defaultValue)
            return
        }

        // Callbacks from the channel result arrive on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            // `as? T` checks the exact runtime class. A number boxed as a different class than T,
            // such as a Long when T is Int, yields defaultValue rather than being converted. A
            // null result also yields defaultValue.
            ch.invokeMethod(
                    method,
                    args,
                    createResultHandler(
                            method = method,
                            defaultValue = defaultValue,
                            transform = { it as? T ?: defaultValue },
                            callback = callback
                    )
            )
        }
    }

    /** Specialized helper for boolean results */
    fun invokeBool(
            method: String,
            args: Map<String, Any?>? = null,
            defaultValue: Boolean = false,
            callback: (Boolean) -> Unit
    ) {
        // T is inferred as Boolean from defaultValue and callback, so non-Boolean results give
        // defaultValue.
        invoke(
                method = method,
                args = args,
                defaultValue = defaultValue,
                callback = callback
        )
    }

    /** Specialized helper for map results */
    fun invokeMap(
            method: String,
            args: Map<String, Any?>? = null,
            callback: (Map<String, Any?>) -> Unit
    ) {
        val ch = channel
        if (ch == null) {
            AppLog.tag(tag).warn("Channel is nil for method $method")
            callback(emptyMap())
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            // The cast checks only that the result is a Map. Key and value types are not verified,
            // so a map with non-String keys still passes.
            ch.invokeMethod(
                    method,
                    args,
                    createResultHandler(
                            method = method,
                            defaultValue = emptyMap(),
                            transform = {
                                @Suppress("UNCHECKED_CAST")
                                it as? Map<String, Any?> ?: emptyMap()
                            },
                            callback = callback
                    )
            )
        }
    }

    /** Specialized helper for double results */
    fun invokeDouble(
            method: String,
            args: Map<String, Any?>? = null,
            defaultValue: Double = 0.0,
            callback: (Double) -> Unit
    ) {
        // Integer results are not widened to Double, so they yield defaultValue.
        invoke(
                method = method,
                args = args,
                defaultValue = defaultValue,
                callback = callback
        )
    }

    /** Specialized helper for int results */
    fun invokeInt(
            method: String,
            args: Map<String, Any?>? = null,
            defaultValue: Int = 0,
            callback: (Int) -> Unit
    ) {
        // Only a boxed Int passes the cast. Any other numeric class yields defaultValue.
        invoke(
                method = method,
                args = args,
                defaultValue = defaultValue,
                callback = callback
        )
    }

    /** Invocation whose result is null when missing, of another type, or on error. */
    inline fun <reified T> invokeOptional(
            method: String,
            args: Map<String, Any?>? = null,
            crossinline callback: (T?) -> Unit
    ) {
        val ch = channel
        if (ch == null) {
            AppLog.tag(tag).warn("Channel is nil for method $method")
            callback(null)
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            // A null default makes "missing", "wrong type" and "error" indistinguishable to the
            // callback.
            ch.invokeMethod(
                    method,
                    args,
                    createResultHandler<T?>(
                            method = method,
                            defaultValue = null,
                            transform = { it as? T },
                            callback = callback
                    )
            )
        }
    }

    /** Specialized helper for string results */
    fun invokeString(
            method: String,
            args: Map<String, Any?>? = null,
            callback: (String?) -> Unit
    ) {
        // Special case where null is acceptable default
        invokeOptional<String>(method, args, callback)
    }

    /** Suspend version of invokeBool */
    suspend fun invokeBoolSuspend(
        method: String,
        args: Map<String, Any?>? = null,
        defaultValue: Boolean = false
    ): Boolean = suspendCancellableCoroutine { continuation ->
        invokeBool(method, args, defaultValue) { result ->
            if (continuation.isActive) {
                // The isActive check stops a callback that arrives after cancellation from
                // resuming the continuation. Cancelling does not stop the channel call itself.
                continuation.resume(result)
            }
        }
    }

    /** Suspend version of invokeMap */
    suspend fun invokeMapSuspend(
        method: String,
        args: Map<String, Any?>? = null
    ): Map<String, Any?> = suspendCancellableCoroutine { continuation ->
        invokeMap(method, args) { result ->
            if (continuation.isActive) {
                // Resumes with the empty-map default on every failure path, so this never throws
                // for channel errors.
                continuation.resume(result)
            }
        }
    }

    /** Suspend version of invokeOptional */
    suspend inline fun <reified T> invokeOptionalSuspend(
        method: String,
        args: Map<String, Any?>? = null
    ): T? = suspendCancellableCoroutine { continuation ->
        invokeOptional<T>(method, args) { result ->
            if (continuation.isActive) {
                // Because the callback fires exactly once on every path, the continuation is
                // always resumed unless cancelled first.
                continuation.resume(result)
            }
        }
    }

    /**
     * Invokes a method that returns an optional Map result.
     * Handles null safely and returns the map or null if not found/error.
     * 
     * @param method The method name to call
     * @param args Optional arguments to pass
     * @param callback Callback with the result map or null
     */
    fun invokeOptionalMap(
            method: String,
            args: Map<String, Any?>? = null,
            callback: (Map<String, Any?>?) -> Unit
    ) {
        // Erasure limits the reified check to Map, with the same unverified key and value types as
        // invokeMap.
        invokeOptional<Map<String, Any?>>(method, args, callback)
    }
}
