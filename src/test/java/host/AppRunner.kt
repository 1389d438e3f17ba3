package host

import android.content.Intent
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The start command: starts the app as Android does, then plays the script named by -Dscript
 * (one command a line; see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    @Test
    fun run() {
        val host = AppHost()
        val script = System.getProperty("script")?.let { File(it).readLines() } ?: listOf("launch")
        for (raw in script) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val words = line.split(Regex("\\s+"), limit = 4)
            when (words[0]) {
                "launch" -> println("  now at ${host.launch()}")
                "share" -> println("  now at ${host.share(words.drop(1).joinToString(" ").split(Regex("\\s+")).map { File(it) })}")
                "start" -> println("  now at ${host.start(intentOf(words))}")
                "call" -> println("  ${host.call(words[1], words[2], words.getOrNull(3)?.let { fromJson(it) })}")
                "send" -> host.send(words[1], words[2], words.getOrNull(3)?.let { fromJson(it) })
                "callbytes" -> line.split(Regex("\\s+")).let { w -> println("  ${host.call(w[1], w[2], mapOf(w[3] to File(w[4]).readBytes()))}") }
                "encode" -> AudioFiles.encode(File(words[1]), File(words[2])).also { println("  wrote ${words[2]}") }
                "tap" -> host.tap(words[1])
                "service" -> println("  started ${host.startService(words[1])}")
                "notification" -> println("  now at ${host.tapServiceNotification()}")
                "post" -> host.post(words[1], words.getOrNull(2)?.let { fromJson(line.split(Regex("\\s+"), limit = 3)[2]) })
                "navigate" -> host.navigate(words[1]).also { println("  now at ${host.current}") }
                "dialog" -> println("  dialog: ${host.showingDialog()?.javaClass?.simpleName ?: "none"}")
                "toast" -> println("  toast: ${ShadowToast.getTextOfLatestToast()}")
                "idle" -> host.idle(words[1].toLong())
                "screenshot" -> host.screenshot(File(words[1])).also { println("  saved ${words[1]}") }
                else -> error("unknown command: $line")
            }
        }
    }

    /** start <activity class> [<action> [<json extras>]] */
    private fun intentOf(words: List<String>): Intent {
        val intent = Intent().setClassName("ai.albeto.android.albeto", words[1])
        words.getOrNull(2)?.let { intent.action = it }
        words.getOrNull(3)?.let { json ->
            val extras = JSONObject(json)
            for (key in extras.keys()) {
                when (val v = extras.get(key)) {
                    is Int -> intent.putExtra(key, v)
                    is Long -> intent.putExtra(key, v)
                    is Boolean -> intent.putExtra(key, v)
                    else -> intent.putExtra(key, v.toString())
                }
            }
        }
        return intent
    }

    /** Channel arguments as Dart's standard codec hands them over: maps, lists, numbers, strings. */
    private fun fromJson(text: String): Any? = unwrap(JSONArray("[$text]").get(0))

    private fun unwrap(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWith { unwrap(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { unwrap(v.get(it)) }
        JSONObject.NULL -> null
        else -> v
    }
}
