/*
 * Serves the screen built on the shared `AudioDetailViewModel.curRecordFileEntity`. On resume, it
 * reloads that record from storage by key on the IO dispatcher and publishes the result on the
 * main thread. `tryAgainSummary` marks the record for a cloud summary, saves that state and queues
 * the entity with `TranscriptionManager`.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.chatgpt

import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import ai.albeto.android.albeto.anew.manager.TranscriptionManager
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.ui.BaseViewModel
import dispatchers.CoroutineDispatchers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatGPTViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    fileRepository: FileRepository,
) : BaseViewModel(coroutineDispatchers) {
    override fun onResume() {
        super.onResume()
        launchIo {
            AudioDetailViewModel.curRecordFileEntity.value?.let {
                // If several rows match the key, only the first is used; if none match, the
                // current value stays as it is.
                val list = RecordFilesRepository.INSTANCE.getFileByKey(it.key)
                if (list.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        AudioDetailViewModel.curRecordFileEntity.value = list[0]
                    }
                }
            }
        }
    }

    fun tryAgainSummary() {
        launchIo {
            // Without a current record there is nothing to retry, so the coroutine ends quietly.
            val entity = AudioDetailViewModel.curRecordFileEntity.value?.makeNew() ?: return@launchIo
            val state = TranscriptionState.CLOUD_SUMMARY
            // The state is set on the entity and also saved to the repository before the entity is
            // queued.
            entity.transcriptionState = state.value
            RecordFilesRepository.INSTANCE.updateTransState(
                entity, state
            )
            TranscriptionManager.addEntity(entity)
        }
    }
}
