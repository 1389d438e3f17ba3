package host

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionDataRepository
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionStateData
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.blankj.utilcode.util.UriUtils
import java.io.File
import org.robolectric.Shadows.shadowOf

/**
 * The start command's lines for a recording's detail: a record's audio and an earlier
 * transcript, a tap on an item of a list, and what the app last handed to the share sheet.
 */
class DetailLines(private val host: AppHost, private val account: AccountLines) {
    fun run(words: List<String>, line: String) {
        when (words[0]) {
            // audio <session> <seconds>: the record of a `recording` line gets that much of a
            // tone as the pen's Opus, where a sync leaves it, and the same audio in the signed-in
            // user's cloud (file id "cloud-<session>"), as an upload leaves it
            "audio" -> {
                val record = record(words[1])
                val seconds = words[2].toInt()
                val pcm = ShortArray(seconds * 16000) { i -> (3000 * Math.sin(i * 0.06)).toInt().toShort() }
                File(record.filePath).apply { parentFile!!.mkdirs() }.writeBytes(AudioFiles.opusFrames(pcm).reduce(ByteArray::plus))
                record.duration = seconds * 1000L
                record.cloudId = "cloud-${words[1]}"
                val cloud = CloudHost(account.backend!!, PreferencesUtil.getInstance().getString("username_key"))
                cloud.putCloudFile(record.cloudId)
                synchronized(cloud.backend) {
                    val user = cloud.backend.user(cloud.user)
                    user.bytes[record.cloudId] = File(record.filePath).readBytes()
                    user.files[record.cloudId]!!.apply { addProperty("filename", record.fileName); addProperty("duration", record.duration) }
                }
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
                // what the transcription screen stored when it queued the record
                TranscriptionDataRepository.INSTANCE.insertData(TranscriptionStateData(record.key, "en", false,
                    FileBean.ChatLLMType.SUMMARY.type, System.currentTimeMillis(), "", ""))
            }
            // item <list id> <position>: the user taps that item of the list on screen
            "item" -> {
                val list = host.viewOf(words[1]) as RecyclerView
                list.findViewHolderForAdapterPosition(words[2].toInt())!!.itemView.performClick()
                host.idle(300)
            }
            // press <text>: the user taps the view showing that text (the dialog's, else the screen's)
            "press" -> {
                val text = line.split(Regex("\\s+"), limit = 2)[1]
                val root = host.showingDialog()?.window?.decorView ?: host.current!!.window.decorView
                val found = root.touchables.firstOrNull { (it as? TextView)?.text?.toString() == text } ?: error("no $text on screen")
                found.performClick()
                host.idle(300)
            }
            // follow: the activities the current one started come up; return: the current one
            // finished itself, the one under it comes back with its result
            "follow" -> host.followStartedActivities().also { println("  now at ${host.current}") }
            "return" -> println("  now at ${host.returnFromCurrent()}")
            // screen: the screen the current activity's navigation host shows (its fragment's class)
            "screen" -> println("  showing " + ((host.current as FragmentActivity).supportFragmentManager.primaryNavigationFragment as NavHostFragment)
                .childFragmentManager.fragments.first().javaClass.simpleName)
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
