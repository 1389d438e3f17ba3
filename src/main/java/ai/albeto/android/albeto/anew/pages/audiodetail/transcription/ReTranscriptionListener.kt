/*
 * On a re-transcription event, checks the remaining seconds against the current record's duration
 * and reports the action to analytics. The event payload is ignored.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import analytics.Analytics

class ReTranscriptionListener(private val fragment: TranscriptionFragment) : (String) -> Unit {

    override fun invoke(it: String) {
        // While no record file is current, nothing happens, and nothing is reported.
        AudioDetailViewModel.curRecordFileEntity.value?.let { entity ->
            fragment.viewModel.checkLeftSec(entity.duration, true)
            Analytics.reportReTranscription()
        }
    }

}
