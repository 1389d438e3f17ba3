/*
 * Builds the multipart request for a file upload and passes it to ApiClient, along with job state
 * lookups. The content type of the file part is guessed from its extension.
 */
package web.upload

import android.webkit.MimeTypeMap
import com.vocai.sdk.ApiClient
import com.vocai.sdk.VocaiLog
import com.vocai.sdk.model.CheckStateResponse
import com.vocai.sdk.model.FileUploadResponse
import com.vocai.sdk.model.NavigateMessage
import java.io.File
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class UploadApi {

    private val api = ApiClient()

    suspend fun uploadFile(message: NavigateMessage, file: File): FileUploadResponse {

        // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole name
        // is used, e.g. "clip.MP4" gives "MP4", lowercased to "mp4".
        val end = file.name.substring( file.name.lastIndexOf(".") + 1)
        val quantitative = end.lowercase(Locale.ROOT)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(quantitative)
        VocaiLog.log("upload file:$mimeType")
        // An unknown extension leaves mimeType null, and the part is then sent without a media
        // type.
        val requestBody = file.asRequestBody(mimeType?.toMediaType())
        val multipartBuilder = MultipartBody.Builder()
        // toString on a null botId or null data sends the text "null".
        multipartBuilder.addFormDataPart("botId", message.data?.botId.toString())
        multipartBuilder.addFormDataPart("chatId", message.data?.chatId.orEmpty())
        multipartBuilder.addFormDataPart("contact", message.data?.contact.orEmpty())
        multipartBuilder.addPart(
            MultipartBody.Part.createFormData(
                "file",
                file.name,
                requestBody
            )
        )
        return api.uploadFile(multipartBuilder.build())
    }

    suspend fun fetchState(jobId: String): CheckStateResponse {

        return api.checkState(jobId)
    }


}
