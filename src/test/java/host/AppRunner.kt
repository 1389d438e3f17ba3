package host

import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.content.Intent
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.PenStandIn
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager
import keys.KeyBuilder
import org.robolectric.shadows.ShadowToast

/**
 * The start command: starts the app as Android does, then plays the script named by -Dscript
 * (one command a line; see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    /**
     * The whole script runs as one test, so all its lines share one app process and one set of
     * host objects; an error or a failed !! on any line ends the run there.
     */
    @Test
    fun run() {
        val host = AppHost()
        val account = AccountLines(host)
        // DetailLines gets the AccountLines because its `audio` line writes to the backend that an
        // earlier `backend` line set up.
        val detail = DetailLines(host, account)
        // Without -Dscript the script is the single line "launch"; with it, the whole file is read
        // before the first command runs.
        val script = System.getProperty("script")?.let { File(it).readLines() } ?: listOf("launch")
        for (raw in script) {
            val line = raw.trim()
            // Lines are trimmed first, so an indented comment or a line of only spaces is skipped
            // too.
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // $lastRecording: the session id of the pen stand-in's latest recording
            val words = line.replace("\$lastRecording", "${pen?.sessionIds()?.lastOrNull()}").split(Regex("\\s+"), limit = 4)
            // The limit of 4 keeps a trailing JSON argument whole, e.g. `call a b {"x": 1, "y":
            // 2}` gives words[3] = `{"x": 1, "y": 2}`. A command whose JSON starts earlier or
            // needs more fields splits the line again itself: `post` with limit 3, `callbytes`
            // with limit 6.
            when (words[0]) {
                "launch" -> println("  now at ${host.launch()}")
                "share" -> println("  now at ${host.share(words.drop(1).joinToString(" ").split(Regex("\\s+")).map { File(it) })}")
                "start" -> println("  now at ${host.start(intentOf(words))}")
                "call" -> println("  ${host.call(words[1], words[2], words.getOrNull(3)?.let { fromJson(it) })}")
                "send" -> host.send(words[1], words[2], words.getOrNull(3)?.let { fromJson(it) })
                "callbytes" -> line.split(Regex("\\s+"), limit = 6).let { w ->
                    val more = (w.getOrNull(5)?.let { fromJson(it) } as? Map<*, *>).orEmpty()
                    println("  ${host.call(w[1], w[2], more + (w[3] to File(w[4]).readBytes()))}")
                }
                "encode" -> AudioFiles.encode(File(words[1]), File(words[2])).also { println("  wrote ${words[2]}") }
                "tap" -> host.tap(words[1])
                "service" -> println("  started ${host.startService(words[1])}")
                "notification" -> println("  now at ${host.tapServiceNotification()}")
                "follow" -> println("  now at ${host.followLast()}")
                "post" -> host.post(words[1], words.getOrNull(2)?.let { fromJson(line.split(Regex("\\s+"), limit = 3)[2]) })
                "navigate" -> host.navigate(words[1], words.getOrNull(2)?.let { bundleOf(line.split(Regex("\\s+"), limit = 3)[2]) })
                    .also { println("  now at ${host.current}") }
                "bound" -> host.bindPen(pen!!).also { println("  bound ${pen!!.serialNumber}") }
                "charger" -> pen!!.plugCharger(words[1] == "in").also { host.idle(300) }
                "firmware" -> ByteArray(words[1].toInt()) { (it * 7).toByte() }.let {
                    // The image's byte i is (i * 7) truncated to a byte, e.g. i = 40 gives 280,
                    // stored as 24. It is kept so `penstate` can compare the pen's installed image
                    // with it.
                    firmware = it
                    account.backend!!.setFirmware(words[2], words[3].toInt(), it)
                }
                // back [dialog]: the system back on the current activity, or on the dialog on top
                "back" -> (if (words.getOrNull(1) == "dialog") host.showingDialog()?.let { d ->
                    d.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
                    // Down then up, as a real key press delivers them; with no dialog showing
                    // nothing is sent, but the looper still idles 300 ms.
                    d.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))
                } else host.current!!.onBackPressed()).also { host.idle(300) }
                "dialog" -> println("  dialog: ${host.showingDialog()?.javaClass?.simpleName ?: "none"}")
                "toast" -> println("  toast: ${ShadowToast.getTextOfLatestToast()}")
                "type" -> host.type(words[1], line.split(Regex("\\s+"), limit = 3).getOrElse(2) { "" })
                "ime" -> host.ime(words[1])
                "cloudfile" -> cloud(account).putCloudFile(words[1])
                "cloudfiles" -> println("  on the server: ${cloud(account).files}")
                "record" -> println("  ${cloud(account).putRecord(words[1].toLong(), words[2].removePrefix("-"), words[3].toInt()).key}")
                "recording" -> host.addRecord(words[1].toLong(), line.split(Regex("\\s+"), limit = 3)[2])
                "idle" -> host.idle(words[1].toLong())
                // wait <ms>: the main looper's clock moves on that long (its delayed work, e.g. a debounced tap, runs)
                "wait" -> org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(words[1].toLong()))
                "pen" -> line.split(Regex("\\s+")).let { w ->
                    pen = PenStandIn(w[1], w[2], w[3].toInt()).also { p ->
                        for (i in 1..(w.getOrNull(5)?.toInt() ?: 0)) p.addRecording(1_700_000_000L + i, ByteArray(4000 * i))
                    }
                    // The fifth word is the token passed to openPenSession. An optional sixth word
                    // n adds n recordings before the session opens: the i-th with 1_700_000_000 +
                    // i and 4000 * i zero bytes, so n = 2 adds 1700000001 (4000 bytes) and
                    // 1700000002 (8000 bytes).
                    println("  session open: ${host.openPenSession(pen!!, w[4])}")
                }
                "penopen" -> println("  session open: ${host.openPenSession(pen!!, pen!!.boundToken)}")
                "advertise" -> host.advertise(PenStandIn(words[1], words[2], words[3].toInt()))
                "penstate" -> println("  ${penState(pen!!)}")
                "penwifi" -> println("  wifi link up: ${host.openPenWifi(pen!!)}")
                "syncstate" -> println("  ${syncState()}")
                "penaudio" -> penAudio().forEach { println("  $it") }
                "pentag" -> pen!!.markTag(words[1].toInt())
                "backend", "user", "backenduser", "logfile", "grant", "result" -> account.run(words)
                "audio", "transcript", "item", "press", "shared", "follow", "return", "screen" -> detail.run(words, line)
                "screenshot" -> host.screenshot(File(words[1])).also { println("  saved ${words[1]}") }
                else -> error("unknown command: $line")
            }
            // After every line, copied under the pen's lock (the same lock penState and syncState
            // take). putAll keeps entries whose recordings have since left the pen and refreshes
            // the ones still there.
            pen?.let { p -> synchronized(p) { recorded.putAll(p.recordings) } }
        }
    }

    /**
     * Null until a `pen` line runs, so any command that reads pen!! fails before one.
     */
    private var pen: PenStandIn? = null

    /** Every recording the pen stand-in held during the run (a synced one leaves the pen). */
    private val recorded = mutableMapOf<Long, PenStandIn.Recording>()

    /** The device sync's queue and its head's progress, as the Files list shows them; the transfers the pen was asked for. */
    private fun syncState(): String = DeviceSyncManager.syncQueue.firstOrNull().let { head ->
        "queued=${DeviceSyncManager.syncCountLiveData.value} head=${head?.key} ${head?.syncData?.type} ${head?.syncData?.progress}% syncing=${DeviceSyncManager.syncing}" +
            pen?.let { p -> synchronized(p) { " transfers: BLE ${p.commands.count { it == 28 }}, Wi-Fi ${p.wifi.messages.count { it == 12 }}" } }.orEmpty()
    }

    /** Each recording the pen made, beside its record's audio file on the phone: byte for byte the pen's? */
    private fun penAudio(): List<String> = recorded.values.map { r ->
        val record = RecordFilesRepository.INSTANCE.getFileByKey(KeyBuilder.build(PreferencesUtil.getInstance().getString("device_bind_sn_key"), r.sessionId)).firstOrNull()
        // The record is looked up by a key built from the bound serial number and the session id.
        // A missing record or missing file reports 0 bytes and a false byte comparison.
        val file = record?.let { File(it.opusPath) }?.takeIf { it.exists() }
        "session ${r.sessionId}: ${r.bytes.size} bytes on the pen (still there: ${pen!!.sessionIds().contains(r.sessionId)}), " +
            "record ${record?.key ?: "none"} existing=${record?.isExisting}, phone file ${file?.length() ?: 0} bytes, the pen's bytes: ${file?.readBytes()?.contentEquals(r.bytes) == true}"
    }

    /** The firmware image the backend offers (the `firmware` line). */
    private var firmware: ByteArray? = null

    /** Navigation arguments from JSON: strings, booleans, numbers. */
    private fun bundleOf(json: String) = android.os.Bundle().apply {
        // Booleans and Ints keep their type; every other value, including a number beyond Int
        // range, a double or a nested object, is stored as its string, e.g. {"n": 5, "big":
        // 5000000000} gives putInt("n", 5) and putString("big", "5000000000").
        val o = JSONObject(json)
        for (key in o.keys()) when (val v = o.get(key)) {
            is Boolean -> putBoolean(key, v)
            is Int -> putInt(key, v)
            else -> putString(key, v.toString())
        }
    }

    /** The signed-in user's cloud records, on the backend of the `backend` line. */
    private fun cloud(account: AccountLines) = CloudHost(account.backend!!, PreferencesUtil.getInstance().getString("username_key"))

    /** What the pen stand-in holds now, for the script to show. */
    private fun penState(p: PenStandIn): String = synchronized(p) {
        "recordings=${p.sessionIds()} recording=${p.current?.sessionId} name=${p.name} led=${p.ledOn} settings=${p.settings} " +
            "appFiles=${p.appFiles.mapValues { String(it.value) }} wifi=${p.wifiConfigs.mapValues { it.value[0] }} soundPlusKey=${p.soundPlusKey} usb=${p.usbEnabled} bound=${p.boundToken != null} " +
            "firmware=${p.wifi.installed?.size ?: 0} bytes${firmware?.let { " (the backend's whole: ${it.contentEquals(p.wifi.installed)})" } ?: ""}"
    }

    /** start <activity class> [<action> [<json extras>]] */
    private fun intentOf(words: List<String>): Intent {
        // The package is fixed, so words[1] must be the activity's full class name within it.
        val intent = Intent().setClassName("ai.albeto.android.albeto", words[1])
        words.getOrNull(2)?.let { intent.action = it }
        // Unlike bundleOf, Long values stay Longs here; doubles and nested JSON become strings.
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

    /**
     * fromJson wraps the text in brackets, so a bare number, string or literal parses as well as
     * an object, e.g. `42` gives 42 and `"a"` gives a. Objects become Maps in the order their keys
     * are iterated, and arrays become Lists, recursively.
     */
    private fun unwrap(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWith { unwrap(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { unwrap(v.get(it)) }
        // org.json marks a JSON null with this sentinel rather than with Kotlin null; mapping it
        // keeps null arguments null for the channel.
        JSONObject.NULL -> null
        else -> v
    }
}
