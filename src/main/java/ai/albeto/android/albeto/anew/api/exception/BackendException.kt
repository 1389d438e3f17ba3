/*
 * Open base exception whose message overrides Exception's; subclasses build on it.
 */
package ai.albeto.android.albeto.anew.api.exception

open class BackendException(
    override val message: String = ""
) : Exception(message)
