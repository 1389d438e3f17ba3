package host

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.UriUtils
import java.io.File
import org.robolectric.Shadows.shadowOf

/**
 * The start command's lines for a recording's detail: a record's audio and an earlier
 * transcript, a tap on an item of a list, and what the app last handed to the share sheet.
 */
class DetailLines(private val host: AppHost) {
    fun run(words: List<String>, line: String) {
        when (words[0]) {
            // audio <session> <seconds>: the record of a `recording` line gets that much of a
            // tone as the pen's Opus, where a sync leaves it
            "audio" -> {
                val record = record(words[1])
                val seconds = words[2].toInt()
                val pcm = ShortArray(seconds * 16000) { i -> (3000 * Math.sin(i * 0.06)).toInt().toShort() }
                File(record.filePath).apply { parentFile!!.mkdirs() }.writeBytes(AudioFiles.opusFrames(pcm).reduce(ByteArray::plus))
                record.duration = seconds * 1000L
                RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(record))
            }
            // transcript <session> <text>: the record was transcribed before, one segment a sentence
            "transcript" -> {
                val record = record(words[1])
                val sentences = line.split(Regex("\\s+"), limit = 3)[2].split(Regex("(?<=[.!?])\\s+"))
                val step = record.duration / sentences.size
                val segments = sentences.mapIndexed { i, s -> TranscriptionData(s, (i + 1) * step, i * step) }
                RecordFilesRepository.INSTANCE.updateTransContent(record, segments)
                RecordFilesRepository.INSTANCE.updateTransState(record, TranscriptionState.CLOUD_FINISH)
            }
            // item <list id> <position>: the user taps that item of the list on screen
            "item" -> {
                val list = host.viewOf(words[1]) as RecyclerView
                list.findViewHolderForAdapterPosition(words[2].toInt())!!.itemView.performClick()
                host.idle(300)
            }
            // shared: what the app last handed to the share sheet (a file's text is printed)
            "shared" -> {
                val chooser = shadowOf(host.app).nextStartedActivity ?: return println("  nothing shared")
                val intent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: chooser
                println("  shared (${intent.action}): ${intent.getStringExtra(Intent.EXTRA_SUBJECT)}")
                intent.getStringExtra(Intent.EXTRA_TEXT)?.let { println("  text: $it") }
                intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let {
                    val file = UriUtils.uri2File(it)
                    println("  file ${file.name}:\n" + file.readText().prependIndent("    | "))
                }
            }
        }
    }

    private fun record(session: String) =
        RecordFilesRepository.INSTANCE.getFileByKey("pen-$session").single()
}
