/*
 * Maps the detail screen's buttons to actions by index. Copy, skip and speed need a current record
 * and do nothing without one; the other buttons work without one. Skip and speed first pass the
 * record to playRecordFile and then act on PlayAudioManager.
 */
package ui

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailFragment
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.pages.audiodetail.reportSummaryCopy
import ai.albeto.android.albeto.anew.pages.audiodetail.reportTranscriptionCopy
import ai.albeto.android.albeto.anew.player.AudioPlayUtils
import ai.albeto.android.albeto.anew.player.PlayAudioManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The detail screen's buttons, by [index]: 0-2 the tabs, 3 back, 4 edit, 5 copy, 6 download (the
 * mind map's image), 7 play/pause, 8 back 15 s, 9 forward 15 s, 10 the next speed, 11 SoundPlus.
 */
class ClickListener(private val fragment: AudioDetailFragment, private val index: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val viewModel = fragment.viewModel
        val entity = AudioDetailViewModel.curRecordFileEntity.value
        when (index) {
            // Indices 0-2 are the pager positions themselves.
            0, 1, 2 -> fragment.binding.viewPager.currentItem = index
            3 -> NavHostFragment.findNavController(fragment).popBackStack()
            4 -> fragment.openEditor()
            5 -> entity?.let {
                // Page 0 is the transcript; any other page copies the summary.
                val onTranscription = fragment.binding.viewPager.currentItem == 0
                val text = if (onTranscription) {
                    it.transcription.joinToString("\n") { data -> data.content }
                } else {
                    // Turns literal backslash-n sequences in the summary into real line breaks.
                    it.summary.replace("\\n", "\n")
                }
                val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("albeto", text))
                fragment.showToast(fragment.getString(R.string.detail_copied))
                // The copy is reported on the IO dispatcher in the fragment's lifecycle scope,
                // after the toast.
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    if (onTranscription) reportTranscriptionCopy(it) else reportSummaryCopy(it)
                }
            }

            6 -> viewModel.downloadMindmap(0)
            7 -> viewModel.togglePlay()
            8, 9 -> entity?.let {
                viewModel.playRecordFile(it)
                val step = if (index == 8) -SKIP_MS else SKIP_MS
                // For example, at 10,000 ms, back 15 s gives -5,000, which is clamped to 0; going
                // forward past the duration stops at the duration.
                val to = (PlayAudioManager.currentPosition + step).coerceIn(0L, it.duration)
                PlayAudioManager.seekToMillis(to)
                PlayAudioManager.updatePosition(to)
            }

            10 -> entity?.let {
                viewModel.playRecordFile(it)
                val speeds = SPEEDS
                // Moves to the next listed speed, and from 2 it wraps to 0.5. A null speed counts
                // as 1, giving 1.25; an unlisted speed gives an indexOf of -1, so the next speed
                // is 0.5.
                val next = speeds[(speeds.indexOf(AudioPlayUtils.curSpeed.value ?: 1f) + 1) % speeds.size]
                PlayAudioManager.setSpeed(next)
            }

            11 -> fragment.showSoundPlusModePopup()
        }
    }

    private companion object {
        /**
         * The skip step in milliseconds, the same unit as currentPosition and duration, which it
         * is added to and clamped against.
         */
        const val SKIP_MS = 15_000L
        val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    }
}
