/*
 * Wraps three suspending auth calls on CloudApi, each passed as a lambda to the inherited
 * executeHttp, which turns it into an ApiResponse; callers need a coroutine.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.api.AlbetoBaseRepository
import ai.albeto.android.albeto.anew.api.bean.AuthBean
import network.CloudApi

class AuthRepository constructor(private val authApi: CloudApi) : AlbetoBaseRepository() {

    suspend fun login(username: String, password: String): ApiResponse {
        // The platform argument is fixed to "android", so callers supply only credentials.
        return executeHttp { authApi.login(username, password, "android") }
    }

    suspend fun sendCode(email: String, type: String): ApiResponse {
        return executeHttp { authApi.sendCode(AuthBean.SendCodeReq(email, type)) }
    }

    suspend fun verifyCode(code: Long, token: String, password: String): ApiResponse {
        return executeHttp { authApi.verifyCode(AuthBean.VerifyCodeReq(code, token, password)) }
    }
}
