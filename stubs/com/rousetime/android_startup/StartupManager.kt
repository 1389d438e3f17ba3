// Stand-in for the android-startup library (see AndroidStartup): runs each startup on the main
// thread or on its own background thread, as the startup asks, and lets the caller wait, up to the
// config's timeout, for the ones that ask the main thread to wait.
package com.rousetime.android_startup

import android.content.Context
import com.rousetime.android_startup.model.StartupConfig
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class StartupManager(
    private val context: Context,
    private val startups: List<AndroidStartup<*>>,
    private val config: StartupConfig
) {
    private val awaited = CountDownLatch(startups.count { !it.callCreateOnMainThread() && it.waitOnMainThread() })

    fun start(): StartupManager {
        for (startup in startups) {
            if (startup.callCreateOnMainThread()) {
                startup.create(context)
            } else {
                Thread({
                    try {
                        startup.create(context)
                    } finally {
                        if (startup.waitOnMainThread()) awaited.countDown()
                    }
                }, startup.javaClass.simpleName).start()
            }
        }
        return this
    }

    fun await() {
        awaited.await(config.awaitTimeoutMillis, TimeUnit.MILLISECONDS)
    }
}
