package ai.albeto.android.albeto.anew.pages.audiodetail

import logging.AppLog

/** Adapts (Set<String>) -> Unit to share the URL. */
internal class ConfigDialogShareHandler(
    private val fragment: AudioDetailFragment
) : (Set<String>) -> Unit {
    /**
     * Logs the chosen set, then hands it unchanged to shareUrl.
     */
    override fun invoke(it: Set<String>) {
        AppLog.log("need share:[$it]")
        fragment.viewModel.shareUrl(it)
    }
}
