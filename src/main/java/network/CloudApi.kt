/*
 * Declares the backend endpoints as Retrofit suspend functions; CloudClient builds the
 * implementation, so each call passes through its interceptor, which swaps in the configured host
 * and adds the bearer token. Paths are relative, so they join the base URL, and Gson turns each
 * JSON reply into the named bean. Calls must run inside a coroutine; a non-2xx status or a network
 * failure reaches the caller as an exception from the suspend call, not as a returned value.
 */
package network

import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.api.bean.AuthBean
import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.api.bean.TagBean
import ai.albeto.android.albeto.anew.api.bean.UserBean
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app's cloud backend, as the repositories call it. The paths are this project's own (the
 * backend's are not in the repository).
 */
interface CloudApi {

    // auth
    @FormUrlEncoded
    @POST("auth/login")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("platform") platform: String
    ): AuthBean.AccessTokenRsq

    /**
     * The request object goes as a JSON body through the Gson converter, unlike login's form
     * fields.
     */
    @POST("auth/code")
    suspend fun sendCode(@Body req: AuthBean.SendCodeReq): AuthBean.SendCodeRsp

    @POST("auth/code/verify")
    suspend fun verifyCode(@Body req: AuthBean.VerifyCodeReq): ApiResponse

    // user
    @GET("user")
    suspend fun getUser(): UserBean.GetUserRsp

    /**
     * Sends the whole request object as the body and answers with the same bean type as getUser.
     */
    @PUT("user")
    suspend fun updateUser(@Body req: UserBean.UpdateUserReq): UserBean.GetUserRsp

    /**
     * Deletion is a POST carrying a body, not an HTTP DELETE.
     */
    @POST("user/delete")
    suspend fun deleteUser(@Body req: UserBean.DeleteUserReq): ApiResponse

    @PUT("user/password")
    suspend fun updatePassword(@Body req: UserBean.UpdatePasswordReq): ApiResponse

    /**
     * The caller builds the complete part, including its form name and file body; the reply is the
     * same user bean as getUser.
     */
    @Multipart
    @POST("user/avatar")
    suspend fun updateAvatar(@Part file: MultipartBody.Part): UserBean.GetUserRsp

    @POST("user/transaction")
    suspend fun confirmTransaction(@Body req: UserBean.TransactionData): UserBean.GetUserRsp

    @POST("user/bonus_code")
    suspend fun bonusCode(@Body req: UserBean.BonusCodeReq): ApiResponse

    /**
     * Each Long is written into the query as its decimal text, in whatever unit the caller uses.
     */
    @GET("user/file_stat")
    suspend fun getFileStat(
        @Query("start_time") startTime: Long,
        @Query("end_time") endTime: Long,
        @Query("diff_time") diffTime: Long
    ): UserBean.GetFileStatRsp

    // device
    @GET("device/bind")
    suspend fun getBindList(): DeviceBean.GetBindListRsp

    @POST("device/bind")
    suspend fun bindDevice(@Body device: DeviceBean.DeviceBody): DeviceBean.BindDeviceRsp

    /**
     * Same path and body type as bindDevice, but sent as PUT, and the reply is only the generic
     * ApiResponse.
     */
    @PUT("device/bind")
    suspend fun updateBindDevice(@Body device: DeviceBean.DeviceBody): ApiResponse

    @POST("device/unbind")
    suspend fun unbindDevice(@Body req: DeviceBean.UnBindDeviceReq): ApiResponse

    /**
     * Retrofit URL-encodes sn into the query string.
     */
    @GET("device/bind_token")
    suspend fun getBindToken(@Query("sn") sn: String): DeviceBean.GetBindTokenRsp

    @GET("device/version")
    suspend fun getDeviceVersion(@Query("model") model: String): DeviceBean.GetVersionRsp

    @GET("app/version")
    suspend fun getAppVersion(): DeviceBean.GetAppVersionRsp

    // tags
    @GET("filetag")
    suspend fun getTagList(): TagBean.GetTagListRsp

    @POST("filetag")
    suspend fun createTag(@Body tag: TagBean.CreateTagReq): TagBean.CreateTagRsp

    /**
     * Retrofit path-encodes id into {id}, so a slash or space in it stays inside one path segment.
     */
    @PUT("filetag/{id}")
    suspend fun updateTag(@Path("id") id: String, @Body tag: TagBean.CreateTagReq): ApiResponse

    @DELETE("filetag/{id}")
    suspend fun deleteTag(@Path("id") id: String): ApiResponse

    // files
    @Multipart
    @POST("file")
    suspend fun uploadFile(
        @Part file: MultipartBody.Part,
        @Part parts: List<MultipartBody.Part>
    ): FileBean.UploadFileRsp

    @GET("file")
    suspend fun getFileListById(@Query("file_id") idList: List<String>): FileBean.GetFileListRsp

    /**
     * The list goes as a JSON array body; a null element is written as JSON null.
     */
    @POST("file/delete")
    suspend fun deleteFileListById(@Body idList: List<String?>): ApiResponse

    @PUT("file/{id}")
    suspend fun updateFile(@Path("id") id: String, @Body req: FileBean.UpdateFileReq): FileBean.UpdateFileRsp

    @GET("file/version")
    suspend fun getFileVersionList(): FileBean.GetVersionFileListRsp

    /**
     * Parts in the list carry no name from this annotation, so each one must carry its own name in
     * its headers.
     */
    @Multipart
    @POST("file/{id}/transcription")
    suspend fun transcription(
        @Path("id") fileId: String,
        @Part parts: List<MultipartBody.Part>
    ): FileBean.TranscriptionRsp

    @GET("file/transcription")
    suspend fun getTranscriptionTask(): FileBean.GetTranscriptionTask

    @POST("file/{id}/chat_llm")
    suspend fun chatLlm(@Path("id") fileId: String, @Body req: FileBean.ChatLLMReq): FileBean.ChatLLMRsp

    @POST("file/{id}/share")
    suspend fun getShareUrl(@Path("id") fileId: String, @Body req: FileBean.ShareReq): FileBean.ShareUrlRsp

    @POST("file/info")
    suspend fun uploadInfo(@Body info: FileBean.UploadInfo): ApiResponse
}
