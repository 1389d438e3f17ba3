/*
 * Sets the stored transcription state of the current record from whether it already has
 * transcription text, and writes the result through the record repository.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel

/**
 * 有转写文本时置为 CLOUD_FINISH，否则置为 IDLE。
 * */
suspend fun TranscriptionFragment.updateTranscriptionState() {
    // With no current record, nothing is written.
    AudioDetailViewModel.curRecordFileEntity.value?.let { fileEntity ->
        val updateFileEntity = fileEntity.makeNew()
        if (fileEntity.transcription.isNotEmpty()) {
            updateFileEntity.transcriptionState = TranscriptionState.CLOUD_FINISH.value
        } else {
            updateFileEntity.transcriptionState = TranscriptionState.IDLE.value
        }
        // The chosen state goes in twice: inside the entity and as a separate argument.
        RecordFilesRepository.INSTANCE.updateTransStateValue(
            updateFileEntity,
            updateFileEntity.transcriptionState
        )
    }
}
