/*
 * A response holding only an optional status and message, printable for logging.
 */
package ai.albeto.android.albeto.anew.api

class ApiEmptyResponse(override val status: Int? = null, override val msg: String? = null) : ApiResponse(msg = msg) {
    override fun toString(): String = "status:[$status]\nmsg:[$msg]"
}
