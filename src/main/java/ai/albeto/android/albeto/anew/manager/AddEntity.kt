/*
 * Decides which of the three TranscriptionManager queues (upload, transcription or summary) a
 * record file entity joins, based on its stored transcription state. It first scans all three
 * queues, each under its own list lock, and returns without queuing if any of them already holds
 * an entity with the same key. A state that has not yet reached the cloud, or any cloud failure,
 * sends the entity back to upload; CLOUD_ING resumes at transcription and CLOUD_SUMMARY resumes at
 * summary.
 */
package ai.albeto.android.albeto.anew.manager

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import kotlinx.coroutines.CoroutineScope

// Queues the entity for the step its transcription state needs, unless it is already queued.
internal suspend fun CoroutineScope.addEntity(fileEntity: RecordFileEntity) {
    synchronized(TranscriptionManager.uploadTasks) {
        // The check compares keys, not object identity, so a freshly loaded entity for an already
        // queued recording is still skipped.
        if (TranscriptionManager.uploadTasks.any { it.key == fileEntity.key }) {
            return
        }
    }
    synchronized(TranscriptionManager.transTasks) {
        if (TranscriptionManager.transTasks.any { it.key == fileEntity.key }) {
            return
        }
    }
    synchronized(TranscriptionManager.summaryTasks) {
        if (TranscriptionManager.summaryTasks.any { it.key == fileEntity.key }) {
            return
        }
    }
    val transcriptionState = fileEntity.transcriptionState
    // Failures restart from upload, so a CLOUD_SUMMARY_FAIL entity is uploaded again rather than
    // only re-summarised.
    if (transcriptionState == TranscriptionState.IDLE.value
        || transcriptionState == TranscriptionState.WAITING_START_TRANS.value
        || transcriptionState == TranscriptionState.UPLOAD_MP3.value
        || transcriptionState == TranscriptionState.CONVERTING_WAV.value
        || transcriptionState == TranscriptionState.UPLOAD_WAV.value
        || transcriptionState == TranscriptionState.CLOUD_FINISH.value
        || transcriptionState == TranscriptionState.CLOUD_FINISH_TOO_SHORT.value
        || transcriptionState == TranscriptionState.CLOUD_FINISH_NO_VOICE.value
        || transcriptionState == TranscriptionState.CLOUD_TRANS_MEMBER_SHIP_FAIL.value
        || transcriptionState == TranscriptionState.CLOUD_UPLOAD_MP3_FAIL.value
        || transcriptionState == TranscriptionState.CLOUD_UPLOAD_WAV_FAIL.value
        || transcriptionState == TranscriptionState.CLOUD_CONVERTING_WAV_FAIL.value
        || transcriptionState == TranscriptionState.CLOUD_TRANS_FAIL.value
        || transcriptionState == TranscriptionState.CLOUD_SUMMARY_FAIL.value
    ) {
        TranscriptionManager.addUploadTask(fileEntity)
    } else if (transcriptionState == TranscriptionState.CLOUD_ING.value) {
        TranscriptionManager.addTransTask(fileEntity)
    } else if (transcriptionState == TranscriptionState.CLOUD_SUMMARY.value) {
        // Any state not listed above falls through, and the entity is not queued.
        TranscriptionManager.addSummaryTask(fileEntity)
    }
}
