package ai.albeto.android.albeto.anew.api.bean

import ai.albeto.android.albeto.anew.api.ApiResponse

object UserBean {

    /**
     * Both fields may be null, so an update sends only what the caller changes.
     */
    data class UpdateUserReq(
        val nickname: String?,
        val pushToken: String?
    )

    data class TransactionData(
        val transaction_id: String,
        val platform: String,
        val token: String
    )

    data class BonusCodeReq(
        val code: String
    )

    data class DeleteUserReq(
        val userName: String,
        val password: String
    )

    data class UpdatePasswordReq(
        val password_old: String,
        val password_new: String
    )

    data class GetUserRsp(
        val data_user: UserInfo,
        val data_state: UserState
    ) : ApiResponse()

    data class GetFileStatRsp(
        val data_stat: FileStat
    ) : ApiResponse()

    data class FileStat(
        val total_days: Int
    )

    /**
     * Times are epoch seconds and quotas are seconds; a null membership id means no plan of that
     * kind.
     */
    data class UserInfo(
        val id: String,
        val nickname: String,
        val email: String,
        val avatar: String,
        val membership_id: Int?,
        val membership_id_traffic: String?,
        val reset_time: Long?,
        val expire_time: Long?,
        val expire_time_traffic: Long?,
        val seconds_left: Long?,
        val seconds_left_traffic: Long?,
        val seconds_total: Long?,
        val seconds_total_traffic: Long?
    )

    /**
     * membership_type is "free", "pro" or "backer".
     */
    data class UserState(
        val membership_type: String?,
        val autorenew_status_android: Boolean
    )
}
