/*
 * Turns a Retrofit response body into its whole text by reading it as a string.
 */
package web.upload

import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Converter

class StringBodyConverter : Converter<ResponseBody, String?> {
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): String
   {
        return value.string()
    }

}
