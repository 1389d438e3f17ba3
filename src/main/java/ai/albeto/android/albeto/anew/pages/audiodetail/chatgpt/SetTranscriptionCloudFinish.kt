/*
 * Moves a record from CLOUD_FINISH_TOO_SHORT to CLOUD_FINISH in the repository, and leaves a
 * record in any other state untouched.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.chatgpt

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState

suspend fun setTranscriptionCloudFinish(recordFileEntity: RecordFileEntity) {
    if (recordFileEntity.transcriptionState == TranscriptionState.CLOUD_FINISH_TOO_SHORT.value) {
        // Only the repository is updated here, and the entity's own transcriptionState field is
        // not changed.
        RecordFilesRepository.INSTANCE.updateTransState(recordFileEntity, TranscriptionState.CLOUD_FINISH)
    }
}
