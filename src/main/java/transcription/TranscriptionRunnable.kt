package transcription

import ai.albeto.android.albeto.anew.pages.audiodetail.transcription.TranscriptionFragment

/** Scrolls the transcript, by [index]: 0 to its top, 1 to the playing segment. */
class TranscriptionRunnable(private val fragment: TranscriptionFragment, private val index: Int) : Runnable {
    override fun run() {
        if (fragment.view == null) return
        val position = if (index == 0) 0 else fragment.viewModel.curPlayIndex
        if (position >= 0) fragment.binding.rvTranscription.smoothScrollToPosition(position)
    }
}
