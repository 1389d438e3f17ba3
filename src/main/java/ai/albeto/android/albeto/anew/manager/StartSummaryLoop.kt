package ai.albeto.android.albeto.anew.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Polls the summary queue and generates AI content for the first queued entity whenever none is running.
internal suspend fun CoroutineScope.startSummaryLoop() {
    delay(3000)
    while (true) {
        if (!TranscriptionManager.summaryInProgress) {
            if (TranscriptionManager.summaryTasks.isNotEmpty()) {
                // The flag is set before generating, so later ticks skip while it stays true.
                // Index 0 is read, not removed.
                TranscriptionManager.summaryInProgress = true
                val entity = TranscriptionManager.summaryTasks[0]
                TranscriptionManager.generateAiContent(entity)
            }
        }
        delay(3000)
    }
}
