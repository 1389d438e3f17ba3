package ai.albeto.android.albeto.common.util

import com.google.gson.Gson

/** JSON text of the app's data classes, as the Flutter side reads them. */
object JsonUtils {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)
}
