/*
 * Turns a message string into a plain-text send intent and opens the system chooser for it.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import android.content.Intent
import logging.AppLog

/** Adapts (String) -> Unit to sharing the message text through a chooser. */
internal class ShareMsgHandler(
    private val fragment: AudioDetailFragment
) : (String) -> Unit {
    override fun invoke(it: String) {
        AppLog.log("ShareMsg")
        val context = fragment.requireContext()
        val intent = Intent("android.intent.action.SEND")
        intent.type = "text/plain"
        intent.putExtra("android.intent.extra.SUBJECT", "Voxnote share url")
        intent.putExtra("android.intent.extra.TEXT", it)
        // This flag lets startActivity launch from a context that is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(Intent.createChooser(intent, "Voxnote share url"))
        } catch (e: Exception) {
            // The failure is logged and then rethrown, so whoever delivered the event still sees
            // it.
            AppLog.error("shareMsg", e)
            throw e
        }
    }
}
