package transcription

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.pages.audiodetail.ProgressTrackPoster
import ai.albeto.android.albeto.anew.pages.audiodetail.transcription.TranscriptionFragment
import ai.albeto.android.albeto.anew.pages.audiodetail.transcription.TranscriptionViewModel
import ai.albeto.android.albeto.anew.pages.audiodetail.transcription.updateTranscriptionState
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import views.gone

/**
 * The transcript page's buttons, by [index]: 0 back to the playing segment (following playback
 * again), 1-3 the scroll tips (time, tag, next: each closes them for good), 4 the SoundPlus
 * audio, 5 transcribe, 6 try again (transcribe anew), 7 cancel a failed one.
 */
class TranscriptionClickListener(private val fragment: TranscriptionFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val binding = fragment.binding
        when (index) {
            0 -> {
                fragment.viewModel.isPlayAutoScroll = true
                fragment.lifecycleScope.launch { ProgressTrackPoster().run() }
                binding.rvTranscription.post(TranscriptionRunnable(fragment, 1))
                binding.backPlay.gone()
            }

            1, 2, 3 -> {
                TranscriptionViewModel.shownScrollTips = true
                binding.trTime.gone()
                binding.trTagImg.gone()
                binding.trNext.gone()
            }

            4 -> fragment.viewModel.exportSoundPlusAudio()
            5, 6 -> AudioDetailViewModel.curRecordFileEntity.value?.let {
                fragment.viewModel.checkLeftSec(it.duration, index == 6)
            }

            7 -> fragment.lifecycleScope.launch { fragment.updateTranscriptionState() }
        }
    }
}
