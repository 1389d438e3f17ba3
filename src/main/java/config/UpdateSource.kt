package config

import ai.albeto.android.albeto.common.util.AppContextHolder

/** Where the installed app came from, and so where its update is fetched. */
object UpdateSource {
    /** Installed by the Play Store: the update opens its listing; else the release file is downloaded. */
    val isGoogle: Boolean
        get() {
            val context = AppContextHolder.getContext()
            return context.packageManager.getInstallerPackageName(context.packageName) == "com.android.vending"
        }
}
