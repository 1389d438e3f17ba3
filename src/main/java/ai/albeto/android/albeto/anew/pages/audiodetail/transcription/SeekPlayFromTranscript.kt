/*
 * Asks for playback to seek to a transcript segment by posting on FlowEventBus, but only while a
 * current record file is set.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun seekPlayFromTranscript(data: TranscriptionData) {
    if (AudioDetailViewModel.curRecordFileEntity.value == null) {
        return
    }
    // Lands past the segment start: start_time 5000 gives 5100.
    val pos = data.start_time + 100L
    FlowEventBus.post("SEEK_PLAY", pos)
}
