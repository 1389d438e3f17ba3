package network

import ai.albeto.android.albeto.anew.api.exception.TokenInvalidException
import ai.albeto.android.albeto.common.util.PreferencesUtil
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the backend ([CloudApi]). Each request goes to the server that the
 * setting [SERVER_KEY] names at that moment (unset: the app's own host), carries the signed-in
 * user's token as `Authorization: Bearer …`, and a reply of 401 (the server rejects the token)
 * raises [TokenInvalidException], which `AlbetoBaseRepository.executeHttp` turns into the
 * `token_invalid` event.
 */
object CloudClient {
    /** The setting with the backend's base URL, such as "http://127.0.0.1:8080/". */
    const val SERVER_KEY = "cloud_api_server"
    private const val DEFAULT_SERVER = "https://api.service.example/"
    private const val TOKEN_KEY = "accessToken_key"

    fun baseUrl(): String {
        val server = PreferencesUtil.getInstance().getString(SERVER_KEY).ifBlank { DEFAULT_SERVER }
        return if (server.endsWith("/")) server else "$server/"
    }

    fun token(): String = PreferencesUtil.getInstance().getString(TOKEN_KEY)

    private val httpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val server = baseUrl().toHttpUrl()
            val request = chain.request()
            val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
            val builder = request.newBuilder().url(url)
            val token = token()
            if (token.isNotBlank()) {
                builder.header("Authorization", "Bearer $token")
            }
            val response = chain.proceed(builder.build())
            if (response.code == 401) {
                response.close()
                throw TokenInvalidException()
            }
            response
        }
        .build()

    val api: CloudApi = Retrofit.Builder()
        .baseUrl(DEFAULT_SERVER)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(CloudApi::class.java)
}
