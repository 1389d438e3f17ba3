/*
 * Forwards file-share events to the fragment's shareFile helper.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import logging.AppLog

/** Adapts (Pair<String,String>) -> Unit to fragment.shareFile. */
internal class ShareSimpleFileHandler(
    private val fragment: AudioDetailFragment
) : (Pair<String, String>) -> Unit {
    override fun invoke(it: Pair<String, String>) {
        AppLog.log("ShareSimpleFile")
        // The pair's values are passed in swapped order, second value first and then the first.
        AudioDetailFragment.shareFile(fragment, it.second, it.first)
    }
}
