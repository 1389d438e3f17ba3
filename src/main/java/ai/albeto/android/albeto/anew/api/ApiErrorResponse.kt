/*
 * Wraps a caught exception; status stays null, so isRspSuccess returns false.
 */
package ai.albeto.android.albeto.anew.api

data class ApiErrorResponse(val throwable: Throwable) : ApiResponse(error = throwable)
