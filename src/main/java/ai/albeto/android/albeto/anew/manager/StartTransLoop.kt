package ai.albeto.android.albeto.anew.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Polls the transcription queue and requests the first queued transcription whenever none is running.
internal suspend fun CoroutineScope.startTransLoop() {
    delay(10000)
    while (true) {
        if (!TranscriptionManager.transInProgress) {
            if (TranscriptionManager.transTasks.isNotEmpty()) {
                // The flag is set before the request, so at most one transcription starts per
                // loop. It is checked every 10 s.
                TranscriptionManager.transInProgress = true
                val entity = TranscriptionManager.transTasks[0]
                TranscriptionManager.requestTrans(entity)
            }
        }
        delay(10000)
    }
}
