package ai.albeto.android.albeto.common.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CoroutineUtil {
    /** Runs [runnable] on the IO dispatcher, outside any caller's lifecycle; returns at once. */
    fun asynchronousRun(runnable: suspend () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) { runnable() }
    }
}
