/*
 * Base of every API result: a non-null status means the server replied, and a non-negative one
 * means business success.
 */
package ai.albeto.android.albeto.anew.api

import java.io.Serializable

open class ApiResponse(
    open val status: Int? = null,
    open val msg: String? = null,
    @Transient val error: Throwable? = null
) : Serializable {
    /**
     * 是否接收到服务器返回，并未做业务处理验证，请求失败 和 后台返回都不算
     */
    fun isRspSuccess() = status != null

    /**
     * 做业务处理验证
     */
    fun isSuccess() = status != null && status!! >= 0
}
