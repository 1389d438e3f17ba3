/*
 * Wraps the user-account endpoints of CloudApi, running each call inside executeHttp from
 * AlbetoBaseRepository. Calls that return account data copy it into UserStateHolder: data_user is
 * posted to its user holder and, for getUser and confirmTransaction, data_state is posted to its
 * state holder. Bonus codes, deletion, file statistics and password changes return the response
 * without touching shared state. The avatar upload wraps the file in a ProgressRequestBody that
 * tracks how many bytes have been sent.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.AlbetoBaseRepository
import ai.albeto.android.albeto.anew.api.bean.UserBean
import network.CloudApi
import upload.ProgressListener
import upload.ProgressRequestBody
import user.UserStateHolder
import logging.AppLog
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class UserRepository(val api: CloudApi) : AlbetoBaseRepository() {

    /**
     * Both arguments default to null and go into the request as given, so a caller can change just
     * the nickname or just the push token.
     */
    suspend fun updateUserInfo(nickname: String? = null, push_token: String? = null) =
        executeHttp {
            api.updateUser(
                UserBean.UpdateUserReq(nickname = nickname, pushToken = push_token)
            ).apply { UserStateHolder.user.postValue(data_user) }
        }

    suspend fun confirmTransaction(transaction_id: String, platform: String, token: String) = executeHttp {
        api.confirmTransaction(UserBean.TransactionData(transaction_id, platform, token))
            .apply {
                // Posts both user and state, because a confirmed transaction can change the
                // account's state as well as its profile.
                UserStateHolder.apply {
                    user.postValue(data_user)
                    state.postValue(data_state)
                }
            }
    }

    suspend fun getUser() = executeHttp {
        api.getUser().apply {
            UserStateHolder.user.postValue(data_user)
            UserStateHolder.state.postValue(data_state)
        }
    }

    suspend fun bonusCode(code: String) = executeHttp {
        api.bonusCode(UserBean.BonusCodeReq(code))
    }

    suspend fun deleteUser(userName: String, password: String) = executeHttp {
        api.deleteUser(UserBean.DeleteUserReq(userName, password))
    }

    suspend fun getFileStat(startTime: Long, endTime: Long, diff_time: Long) = executeHttp {
        api.getFileStat(startTime, endTime, diff_time)
    }

    suspend fun updateAvatar(path: String) = executeHttp {
        val file = File(path)
        val body = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        var percent = -1

        // 计算总字节数
        var total = 0L
        val fileLength = file.length()
        // The listener adds each increment to total, which is captured by the closure, so the
        // running byte count lasts across callbacks.
        val progressRequestBody = ProgressRequestBody(body, object : ProgressListener {
            override fun onProgress(
                bytesWritten: Long,
                contentLength: Long,
                done: Boolean,
                increment: Long
            ) {
                // Progress is computed against the file size captured before the upload
                total += increment
                // Example: 51200 bytes written of a 102400-byte file gives 51200 * 100 / 102400 =
                // 50.
                val progress = (total * 100 / fileLength).toInt()
                if (percent != progress) {
                    percent = progress
                }
                if (done){
                    AppLog.info("上传完成")
                }
            }
        })

        // The part goes under the form field "file" with the fixed file name avatar.jpg, whatever
        // the source path is called.
        val part = MultipartBody.Part.createFormData("file", "avatar.jpg", progressRequestBody)
        api.updateAvatar(part).apply {
            UserStateHolder.apply {
                // avatarTime is set before the user is posted.
                avatarTime = System.currentTimeMillis()
                user.postValue(data_user)
            }
        }
    }

    suspend fun updatePassword(password_old: String, password_new: String) = executeHttp {
        api.updatePassword(UserBean.UpdatePasswordReq(password_old, password_new))
    }
}
