// Stand-in for the android-startup library (see AndroidStartup).
package com.rousetime.android_startup.provider

import com.rousetime.android_startup.model.StartupConfig

interface StartupProviderConfig {
    val config: StartupConfig
}
