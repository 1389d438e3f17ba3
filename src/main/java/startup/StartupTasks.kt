/*
 * Builds a StartupManager over the app context with the synchronous and asynchronous startup tasks
 * and the app's config, starts it, then waits on it.
 */
package startup

import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.util.startup.AndroidStartupConfig
import ai.albeto.android.albeto.util.startup.AsyncAndroidStartup
import ai.albeto.android.albeto.util.startup.SynchronizeAndroidStartup
import com.rousetime.android_startup.StartupManager

/** Runs the app's startup tasks with the app's startup config. */
object StartupTasks {
    fun run() {
        // await() can block the calling thread until the manager's waited-on tasks finish, so call
        // run() only where blocking is acceptable.
        StartupManager(
            AppContextHolder.getAppContext(),
            listOf(SynchronizeAndroidStartup(), AsyncAndroidStartup()),
            AndroidStartupConfig().config
        ).start().await()
    }
}
