/*
 * Shares an image file when an event arrives carrying a path and a text.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import logging.AppLog
import q1.FileShareUtil
import java.io.File

/** Adapts (Pair<String,String>) -> Unit to share image with text. */
internal class ShareImageUriHandler(
    private val fragment: AudioDetailFragment
) : (Pair<String, String>) -> Unit {
    override fun invoke(it: Pair<String, String>) {
        AppLog.log("ShareImageUri")
        val context = this.fragment.requireContext()
        // The first value is a file path turned into a content URI, and the second fills all three
        // text arguments.
        FileShareUtil.share(context, it.second, it.second, it.second, FileShareUtil.getFileUri(context, File(it.first)))
    }
}
