/*
 * Carries the status and message of a request judged failed.
 */
package ai.albeto.android.albeto.anew.api

data class ApiFailedResponse(override val status: Int? = null, override val msg: String? = null) :
    ApiResponse(status = status, msg = msg)
