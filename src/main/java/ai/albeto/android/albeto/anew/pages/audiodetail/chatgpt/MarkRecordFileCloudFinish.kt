/*
 * Marks the record file currently shown in the audio detail page as cloud-finished, both on the
 * object and in the repository.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.chatgpt

import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel

/**
 * Nothing happens when no entity is current; otherwise the state is changed on the result of
 * makeNew().
 */
suspend fun markRecordFileCloudFinish() {
    AudioDetailViewModel.curRecordFileEntity.value?.makeNew()?.apply {
        // Setting the field before persisting keeps this object's state in step with the stored
        // one.
        transcriptionState = TranscriptionState.CLOUD_FINISH.value
        RecordFilesRepository.INSTANCE.updateTransState(this, TranscriptionState.CLOUD_FINISH)
    }
}
