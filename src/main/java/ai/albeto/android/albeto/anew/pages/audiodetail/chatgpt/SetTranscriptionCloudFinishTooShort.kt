/*
 * Runs the too-short-to-finished promotion on the IO dispatcher, so main-thread callers can await
 * it without blocking.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.chatgpt

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun setTranscriptionCloudFinishTooShort(entity: RecordFileEntity) = withContext(Dispatchers.IO) {
    setTranscriptionCloudFinish(entity)
}
