// Stand-in for the android-startup library (see AndroidStartup).
package com.rousetime.android_startup.model

class StartupConfig(
    val loggerLevel: LoggerLevel,
    val awaitTimeoutMillis: Long,
    val listener: Any?,
    val openStatistics: Boolean
)
