// Stand-in for the android-startup library (see AndroidStartup).
package com.rousetime.android_startup.model

enum class LoggerLevel { NONE, ERROR, DEBUG }
