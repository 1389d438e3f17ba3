package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext

/**
 * [ChannelFlow] built on top of an [upstream] flow; subclasses collect it in [flowCollect].
 */
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val upstream: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    override suspend fun collect(collector: FlowCollector<T>) {
        // Fast-path: the channel is optional, so try to collect without one
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val scope = coroutineContext

            // newCoroutineContext merges this operator's context onto the collector's, so an empty
            // operator context yields a result equal to scope.
            val newContext = scope.newCoroutineContext(context)

            // Same context: collect directly
            if (newContext == scope) {
                // No buffer and no context change, so upstream runs directly in the collector's
                // own coroutine.
                return flowCollect(collector)
            }

            // Same dispatcher: switch the context without dispatching
            if (newContext[ContinuationInterceptor] == scope[ContinuationInterceptor]) {
                // Only non-dispatcher elements differ, so the context can change without a thread
                // hop.
                return collectWithContextUndispatched(collector, newContext)
            }
        }

        // Slow-path: collect through a channel
        super.collect(collector)
    }

    override suspend fun collectTo(scope: ProducerScope<T>) =
        flowCollect(SendingCollector(scope))

    // Runs flowCollect in newContext, while the downstream collector keeps the original context
    private suspend fun collectWithContextUndispatched(collector: FlowCollector<T>, newContext: CoroutineContext) =
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(coroutineContext)) {
            // it is the downstream collector wrapped so that its emissions run in the collector's
            // original context.
            flowCollect(it)
        }

    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)

    override fun toString(): String = "$upstream -> ${super.toString()}"
}
