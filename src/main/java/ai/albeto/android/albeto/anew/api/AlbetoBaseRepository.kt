/*
 * Runs a suspending request and returns an ApiResponse instead of throwing, so callers branch on
 * status or subtype.
 */
package ai.albeto.android.albeto.anew.api

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.exception.TokenInvalidException
import ai.albeto.android.albeto.common.util.AppContextHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import logging.AppLog
import retrofit2.HttpException

open class AlbetoBaseRepository {

    suspend fun executeHttp(
        block: suspend () -> ApiResponse,
    ): ApiResponse {
        return try {
            val response = block.invoke()
            // A null status means no real server reply, so an ApiFailedResponse with null status
            // is returned, keeping the server msg.
            if (!response.isRspSuccess()) {
                ApiFailedResponse(
                    null,
                    response.msg
                )
            } else {
                response
            }
        } catch (e: Throwable) {
            AppLog.log(e.toString())
            // HTTP errors get a negated code: 404 gives status -404, so isRspSuccess is true but
            // isSuccess is false.
            when (e) {
                is HttpException -> {
                    //http错误码
                    val fail = ApiFailedResponse(
                        0 - e.code(),
                        AppContextHolder.getContext().resources.getString(R.string.changePassword_NetworkErrorPleaseCheckNetwork)
                    )
                    fail
                }

                is TokenInvalidException -> {
                    // Listeners on the token_invalid key receive true before the error response is
                    // returned.
                    LiveEventBus.get<Boolean>("token_invalid").post(true)
                    ApiErrorResponse(e)
                }

                else -> {
                    ApiErrorResponse(e)
                }
            }
        }
    }

}
