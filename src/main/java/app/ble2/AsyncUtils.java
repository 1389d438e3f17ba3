/*
 * Runs a task on a throwaway background thread, or posts it to the Android main thread. Each
 * runAsync or runAsyncNamed call builds a fresh single-thread executor through createExecutor,
 * gives it one task, then shuts it down.
 */
package app.ble2;

import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AsyncUtils {

    public static void runAsync(Runnable command) {
        runAsyncNamed(command, "asynchronousRun-pool-" + command.hashCode());
    }

    public static void runAsyncNamed(Runnable command, String nameFormat) {
        // A new executor is built on every call, so tasks from separate calls run on separate
        // threads and are not ordered relative to each other.
        ThreadPoolExecutor executor = createExecutor(nameFormat);
        executor.execute(command);
        // 不再接受新任务，已提交的任务执行完后线程池终止
        executor.shutdown();
    }

    public static ThreadPoolExecutor createExecutor(String nameFormat) {
        // The thread factory fills %d with its own counter, so the first thread is named
        // tnt-NAME-MILLIS-1.
        nameFormat = "tnt-" + nameFormat + "-" + System.currentTimeMillis() + "-%d";
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat(nameFormat).build();

        // One core thread, one maximum thread and a queue of capacity one: a second task waits
        // while the first runs, and AbortPolicy rejects a third with RejectedExecutionException.
        return new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1), threadFactory, new ThreadPoolExecutor.AbortPolicy());
    }

    public static void runOnMainThread(Runnable runnable) {
        // A new Handler on the main Looper is made per call, so the runnable runs later on the UI
        // thread, never inline.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(runnable);
    }
}
