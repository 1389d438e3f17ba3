// Stand-in for the android-startup library (not served by any registry here): a startup task
// that StartupManager runs on the main thread or on a background thread, as it asks.
package com.rousetime.android_startup

import android.content.Context

abstract class AndroidStartup<T> {
    abstract fun create(context: Context): T?

    abstract fun callCreateOnMainThread(): Boolean

    abstract fun waitOnMainThread(): Boolean
}
