/*
 * Gives Retrofit a StringBodyConverter for responses declared as String; for other types it
 * returns null, so Retrofit tries the next factory.
 */
package web.upload

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class StringConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>?{
        if (type == String::class.java) {
            return StringBodyConverter()
        }
        return null
    }

}
