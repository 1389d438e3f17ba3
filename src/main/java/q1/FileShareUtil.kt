package q1

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import java.io.File

/** Hands files and text to another app through the system's share sheet. */
object FileShareUtil {

    /** A file of the app as a content URI other apps may read (utilcodex's file provider). */
    fun getFileUri(context: Context, file: File): Uri = UriUtils.file2Uri(file)

    /** Shares the files at [filePaths] (the same path given twice is shared once), titled [title]. */
    fun shareFile(context: Context, title: String, vararg filePaths: String) {
        val uris = filePaths.distinct().map { getFileUri(context, File(it)) }
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        }
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        start(context, intent, title)
    }

    /** Shares the file at [uri] with a subject, a chooser title and a text. */
    fun share(context: Context, subject: String, title: String, text: String, uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = "image/*"
        start(context, intent, title)
    }

    private fun start(context: Context, intent: Intent, title: String) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
