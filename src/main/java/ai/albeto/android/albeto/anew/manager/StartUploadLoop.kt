package ai.albeto.android.albeto.anew.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Polls the upload queue and starts the first queued upload whenever none is running.
internal suspend fun CoroutineScope.startUploadLoop() {
    delay(3000)
    while (true) {
        if (!TranscriptionManager.uploadInProgress) {
            if (TranscriptionManager.uploadTasks.isNotEmpty()) {
                // The flag is set before the call, so later ticks start no second upload. Index 0
                // is read but not removed here.
                TranscriptionManager.uploadInProgress = true
                val entity = TranscriptionManager.uploadTasks[0]
                TranscriptionManager.uploadFile(entity)
            }
        }
        delay(3000)
    }
}
