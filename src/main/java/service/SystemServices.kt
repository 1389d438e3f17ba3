package service

import ai.albeto.android.albeto.common.util.AppContextHolder

/** The app's system services by name. */
object SystemServices {
    /** The service [name]; a NullPointerException with [message] when the system has none. */
    fun get(name: String, message: String): Any =
        AppContextHolder.getContext().getSystemService(name) ?: throw NullPointerException(message)
}
