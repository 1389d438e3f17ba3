package ai.albeto.android.albeto.common.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** JSON text of the app's data classes, as the Flutter side reads them. */
object JsonUtils {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /** The list in [json]; an empty list when there is none (null or blank text, as a missing key gives). */
    fun <T> parseList(json: String?, clazz: Class<T>): ArrayList<T> {
        if (json.isNullOrBlank()) return ArrayList()
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList::class.java, clazz).type)
            ?: ArrayList()
    }
}
