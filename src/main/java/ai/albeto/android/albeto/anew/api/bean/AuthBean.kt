/*
 * Groups the auth request and reply models; replies extend ApiResponse so executeHttp can judge
 * them by their status.
 */
package ai.albeto.android.albeto.anew.api.bean

import ai.albeto.android.albeto.anew.api.ApiResponse

object AuthBean {

    data class AccessTokenRsq(
        val access_token: String,
        val token_type: String
    ) : ApiResponse()

    data class SendCodeReq(
        val username: String,
        val type: String
    )

    data class SendCodeRsp(
       val token: String
    ) : ApiResponse()

    data class VerifyCodeReq(
        val code: Long,
        val token: String,
        val password: String
    )

}
