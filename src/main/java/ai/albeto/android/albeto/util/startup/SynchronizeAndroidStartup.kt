/*
 * Startup task that runs on the main thread, which also waits for it, although its create does no
 * work and simply returns null.
 */
package ai.albeto.android.albeto.util.startup

import android.content.Context
import com.rousetime.android_startup.AndroidStartup

class SynchronizeAndroidStartup : AndroidStartup<Void?>() {
    private val tag = "SynchronizeAndroid"

    override fun callCreateOnMainThread(): Boolean {
        return true
    }

    override fun create(context: Context): Void? {
        return null
    }

    override fun waitOnMainThread(): Boolean {
        return true
    }


}
