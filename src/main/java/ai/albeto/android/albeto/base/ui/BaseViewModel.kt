/*
 * Runs suspend blocks in viewModelScope on the IO or main dispatcher, dropping any exception they
 * throw. It also makes the ViewModel a CoroutineScope on the main dispatcher with its own
 * SupervisorJob, which onCleared cancels because viewModelScope does not own it. The lifecycle
 * callbacks only log the event name.
 */
package ai.albeto.android.albeto.base.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import logging.AppLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import dispatchers.CoroutineDispatchers

open class BaseViewModel(
    private val dispatchers: CoroutineDispatchers
) : ViewModel(), CoroutineScope, LifecycleListener {

    /**
     * A SupervisorJob keeps one failing child launched on this scope from cancelling its siblings.
     */
    private val job: Job = SupervisorJob()

    // Failures of the block are swallowed
    fun <T> launchIo(block: suspend () -> T) {
        viewModelScope.launch((dispatchers.io)) {
            runCatching { block() }
        }
    }

    fun <T> launchUi(block: suspend () -> T) {
        viewModelScope.launch((dispatchers.main)) {
            runCatching { block() }
        }
    }

    /**
     * Returns the Job so the caller can cancel or join the IO work.
     */
    fun <T> launchIoWithJob(block: suspend () -> T): Job =
        viewModelScope.launch((dispatchers.io)) {
            runCatching { block() }
        }

    override val coroutineContext: CoroutineContext
        get() = (dispatchers.main) + job

    override fun onCleared() {
        super.onCleared()
        // Cancels coroutines launched directly on this class's scope. Work in viewModelScope is
        // cancelled by the ViewModel itself.
        job.cancel()
    }

    override fun onCreate() {
        AppLog.d( "onCreate")
    }

    override fun onStart() {
        AppLog.d("onStart")
    }

    override fun onResume() {
        AppLog.d("onResume")
    }

    override fun onPause() {
        AppLog.d("onPause")
    }

    override fun onStop() {
        AppLog.d( "onStop")
    }

    override fun onDestroy() {
        AppLog.d( "onDestroy")
    }

    override fun onAny(owner: LifecycleOwner, event: Lifecycle.Event) {
    }
}
