/*
 * Startup task that runs off the main thread, and the main thread does not wait for it; it
 * initializes RecorderManager and reads LogSystemHelper's instance value.
 */
package ai.albeto.android.albeto.util.startup

import ai.albeto.android.albeto.util.log.LogSystemHelper
import ai.albeto.android.albeto.util.manager.RecorderManager
import android.app.Application
import android.content.Context
import com.rousetime.android_startup.AndroidStartup

class AsyncAndroidStartup : AndroidStartup<Void?>() {
    override fun create(context: Context): Void? {
        // Contexts other than an Application skip the recorder setup, but the log helper is still
        // read.
        if (context is Application) {
            RecorderManager.init()
        }
        LogSystemHelper.instance.value
        return null
    }

    override fun callCreateOnMainThread() = false

    override fun waitOnMainThread() = false

    companion object
}
