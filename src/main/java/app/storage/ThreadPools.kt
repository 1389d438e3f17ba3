/*
 * Creates single-thread executors whose threads are named from the given name and the creation
 * time. Also holds a main-looper BatchRunnableHandler with a 20 ms batch budget.
 */
package app.storage

import android.os.Looper
import com.google.common.util.concurrent.ThreadFactoryBuilder
import logging.AppLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadPools {
    fun newNamedExecutor(threadName: String) : ThreadPoolExecutor {
        AppLog.info("$threadName-threadName")
        // The factory fills %d with its own thread counter, so the first thread's name ends in -0.
        val namedThreadFactory: ThreadFactory = ThreadFactoryBuilder()
            .setNameFormat("tnt-$threadName-${System.currentTimeMillis()}-%d")
            .build()
        // One worker thread and a queue of one task; further tasks are rejected
        return ThreadPoolExecutor(
            1, 1, 0L,
            TimeUnit.MILLISECONDS, LinkedBlockingQueue(1), namedThreadFactory,
            ThreadPoolExecutor.AbortPolicy()
        )
    }

    private val mainHandler = BatchRunnableHandler(Looper.getMainLooper(), 20)
}
