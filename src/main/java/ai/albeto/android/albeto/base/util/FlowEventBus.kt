/*
 * A process-wide event bus that lazily gives each string key one shared flow. post emits to that
 * flow, and subscribe collects from it until the collecting coroutine is cancelled.
 */
package ai.albeto.android.albeto.base.util

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object FlowEventBus {
    private val flows: HashMap<String, MutableSharedFlow<*>> = hashMapOf()

    fun <T> eventFlow(key: String): SharedFlow<T> = with(key)

    suspend fun <T> post(key: String, event: T) = with<T>(key).emit(event)

    suspend fun <T> subscribe(key: String, collect: (T) -> Unit): Nothing =
        with<T>(key).collect {
            collect(it)
        }

    @Synchronized
    private fun <T> with(key: String): MutableSharedFlow<T> {
        // The default flow has no replay or buffer, so an event posted with no subscriber is lost.
        if (flows.containsKey(key).not()) flows[key] = MutableSharedFlow<T>()

        @Suppress("UNCHECKED_CAST")
        return flows[key] as MutableSharedFlow<T>
    }
}
