/*
 * Runs queued Runnables on the looper thread in time-bounded slices. Each MSG_HANDLE_TASKS message
 * polls tasks and runs them until the queue is empty or batchTimeBudgetMs has passed, then posts
 * another MSG_HANDLE_TASKS to continue, so other looper messages can run between slices. Each
 * MSG_HANDLE_CALLBACK message takes one entry from callbacks and hands it to dispatchCallback.
 * Both queues are polled while holding a lock on the queue itself.
 */
package app.storage

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import logging.AppLog
import java.util.LinkedList
import java.util.Queue

/**
 * Handler that runs queued [tasks] in batches, each batch limited to [batchTimeBudgetMs].
 */
class BatchRunnableHandler(looper: Looper, private val batchTimeBudgetMs: Int) : Handler(looper) {

    /**
     * LinkedList is not thread-safe, so every add and poll must synchronize on this queue.
     */
    val tasks: Queue<Runnable> = LinkedList()
    val callbacks: Queue<Any> = LinkedList()

    /**
     * True only while a follow-up drain message has been posted; cleared when the queue empties or
     * a task throws.
     */
    private var isDraining = false
    /**
     * Cleared after every callback message, whether the dispatch returned or threw.
     */
    private var isSending = false

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_HANDLE_TASKS -> try {
                val started = SystemClock.uptimeMillis()

                // The budget is checked only after a task runs, so each message runs at least one
                // task and a slow task can overrun it; with a 20 ms budget, two 15 ms tasks both
                // run before the next message is posted at about 30 ms.
                do {
                    // An empty poll is retried under the tasks lock before the batch
                    // counts as finished.
                    var t: Runnable? = synchronized(tasks) { tasks.poll() }
                    if (t == null) {
                        synchronized(tasks) { t = tasks.poll() }
                        if (t == null) {
                            isDraining = false
                            return
                        }
                    }
                    t!!.run()

                } while (SystemClock.uptimeMillis() - started < batchTimeBudgetMs)

                // Time budget used up: continue with the remaining tasks in the next message
                val message = obtainMessage(MSG_HANDLE_TASKS)
                if (!sendMessage(message)) {
                    AppLog.warn("Could not send handler message")
                }
                isDraining = true
            } catch (e: Throwable) {
                // Clearing the flag before rethrowing keeps it from marking a drain as pending
                // after a task has failed.
                isDraining = false
                throw e
            }
            MSG_HANDLE_CALLBACK -> try {
                SystemClock.uptimeMillis()
                var callback: Any? = synchronized(callbacks) { callbacks.poll() }
                if (callback == null) {
                    synchronized(callbacks) { callback = callbacks.poll() }
                    if (callback == null) {
                        return
                    }
                }

                // Only one callback runs per message; any others stay queued until another
                // MSG_HANDLE_CALLBACK arrives.
                dispatchCallback(callback!!)
            } finally {
                isSending = false
            }
            else -> super.handleMessage(msg)
        }
    }

    companion object {

        private const val MSG_HANDLE_TASKS = 1
        private const val MSG_HANDLE_CALLBACK = 2

    }
}
