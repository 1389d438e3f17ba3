package clicks

import android.view.View
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach

/** The clicks of a view as a Flow; the view's click listener is set while the flow is collected. */
class ViewClickFlow(private val view: View, private val clicks: Flow<View> = view.clickFlow()) {

    /** Passes the first click, then drops clicks for [intervalMs]. */
    fun throttle(intervalMs: Long): ViewClickFlow {
        return ViewClickFlow(view, flow {
            var last = 0L
            clicks.collect {
                val now = System.currentTimeMillis()
                if (now - last >= intervalMs) {
                    last = now
                    emit(it)
                }
            }
        })
    }

    /** Passes a click only once no other came for [timeoutMs]. */
    fun debounce(timeoutMs: Long): ViewClickFlow = ViewClickFlow(view, clicks.debounce(timeoutMs))

    fun onClick(listener: (View) -> Unit): Flow<View> = clicks.onEach { listener(it) }
}

private fun View.clickFlow(): Flow<View> = callbackFlow {
    setOnClickListener { trySend(it) }
    awaitClose { setOnClickListener(null) }
}
