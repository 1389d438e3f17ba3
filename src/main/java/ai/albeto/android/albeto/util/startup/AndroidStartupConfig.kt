/*
 * Feeds the startup library a config rebuilt on every read, with logger level NONE and the
 * remaining arguments 10000L, null and true.
 */
package ai.albeto.android.albeto.util.startup

import com.rousetime.android_startup.model.LoggerLevel
import com.rousetime.android_startup.model.StartupConfig
import com.rousetime.android_startup.provider.StartupProviderConfig

class AndroidStartupConfig : StartupProviderConfig {
    override val config: StartupConfig
        get() = StartupConfig(
            LoggerLevel.NONE,
            10000L,
            null,
            true
        )
}
