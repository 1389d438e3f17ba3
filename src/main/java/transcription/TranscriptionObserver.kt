/*
 * Drives the transcript tab from three LiveData sources chosen by index, and ignores updates once
 * the fragment's view is gone. For the record, it hides all four state views and then shows
 * exactly one: the segment list if there are segments, a processing view for running states, an
 * empty view for idle or unknown states, or an error view whose message comes from failText.
 * Progress updates move the highlight only when they belong to the record currently shown.
 */
package transcription

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.pages.audiodetail.transcription.TranscriptionFragment
import androidx.lifecycle.Observer
import views.gone
import views.visible

/**
 * The transcript page's observers, by [index]: 0 the record (which state view shows, and the
 * segments), 1 the view model's loading, 2 the player's progress (the playing segment).
 */
class TranscriptionObserver(private val fragment: TranscriptionFragment, private val index: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        if (fragment.view == null) return
        val binding = fragment.binding
        when (index) {
            0 -> (value as? RecordFileEntity)?.let { entity ->
                val state = TranscriptionState.values().firstOrNull { it.value == entity.transcriptionState }
                binding.empty.gone()
                binding.tranProcessingLayout.gone()
                binding.error.gone()
                binding.rvTranscription.gone()
                when {
                    // Existing segments take priority over any state, so they are shown even when
                    // the state is a failure.
                    entity.transcription.isNotEmpty() -> {
                        binding.rvTranscription.visible()
                        fragment.transcriptionListAdapter.submitList(entity.transcription)
                        // A negative lastPlayTime is raised to 0 before the playing segment is
                        // highlighted.
                        fragment.highlightCurrentTranscription(entity, fragment.viewModel.lastPlayTime.coerceAtLeast(0), true)
                    }

                    state in RUNNING -> binding.tranProcessingLayout.visible()
                    state == null || state == TranscriptionState.IDLE -> binding.empty.visible()
                    else -> {
                        binding.failTip.text = failText(entity, state)
                        binding.error.visible()
                    }
                }
            }

            1 -> if (value == true) binding.transcribeLoading.visible() else binding.transcribeLoading.gone()

            2 -> (value as? Pair<*, *>)?.let {
                // With no current record, this return leaves onChanged entirely.
                val entity = AudioDetailViewModel.curRecordFileEntity.value ?: return
                // The pair is (record, Long position); progress for a record with a different key
                // is ignored.
                if ((it.first as? RecordFileEntity)?.key == entity.key) {
                    fragment.highlightCurrentTranscription(entity, it.second as Long, false)
                }
            }
        }
    }

    /**
     * Three cloud results have fixed texts; any other failure uses the record's own error tip, or
     * a generic text when that tip is blank.
     */
    private fun failText(entity: RecordFileEntity, state: TranscriptionState): String = when (state) {
        TranscriptionState.CLOUD_FINISH_NO_VOICE -> "No voice was found in this recording."
        TranscriptionState.CLOUD_FINISH_TOO_SHORT -> "The recording is too short to transcribe."
        TranscriptionState.CLOUD_TRANS_MEMBER_SHIP_FAIL -> "Transcription needs a membership."
        else -> entity.transcriptionErrorTip.ifBlank { "Transcription failed." }
    }

    private companion object {
        /**
         * The states counted as in progress; any state outside this set, other than null or IDLE,
         * goes to the error view.
         */
        val RUNNING = setOf(
            TranscriptionState.WAITING_START_TRANS, TranscriptionState.UPLOAD_MP3, TranscriptionState.CONVERTING_WAV,
            TranscriptionState.UPLOAD_WAV, TranscriptionState.CLOUD_ING,
        )
    }
}
