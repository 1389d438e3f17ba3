package app.webview

import kotlinx.serialization.json.JsonBuilder

/**
 * Can be passed wherever a Json builder block is expected.
 */
object JsonConfig : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        // Turns on a boolean option of the Json builder
        builder.c(true)
    }

}
