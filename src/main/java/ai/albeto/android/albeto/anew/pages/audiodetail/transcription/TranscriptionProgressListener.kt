/*
 * Moves the fragment's transcription progress bar from events that carry a record key and a
 * percent.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.databinding.FragmentTranscriptionBinding
import logging.AppLog
import kotlin.Pair

class TranscriptionProgressListener(private val fragment: TranscriptionFragment) :
    (Pair<String, Int>) -> Unit {

    override fun invoke(it: Pair<String, Int>) {
        AppLog.log("TRANSCRIPTION_PROGRESS:[$it]")
        // Events whose key differs from the current record's key are dropped, so another record's
        // progress never moves this bar. The percent becomes a fraction, so 45 gives 0.45.
        // binding!! throws if binding is null.
        AudioDetailViewModel.curRecordFileEntity.value?.let { entity ->
            if (entity.key == it.first)
                (fragment.binding!! as FragmentTranscriptionBinding).transcriptionProgress.setProgress(it.second * 1.0f / 100)
        }
    }

}
