/*
 * Moves the record shown on the audio detail page to the trash. It stops playback if that record
 * is the one playing, marks a copy as in trash through the repository, then shows a recycle-bin
 * message on the main thread and leaves the page.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.player.PlayAudioManager
import ai.albeto.android.albeto.common.util.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.navigation.fragment.NavHostFragment

internal class DeleteCurrentRecordHandler(private val fragment: AudioDetailFragment) {

    suspend fun run() {
        // With no current record the call returns and nothing changes.
        val curRecord = AudioDetailViewModel.curRecordFileEntity.value ?: return
        // The keys are compared so that playback of any other record keeps going.
        if (PlayAudioManager.currentRecord?.key == curRecord.key) {
            PlayAudioManager.stop(true)
        }

        val entity = curRecord.makeNew().apply {
            deleteState = DeleteState.IN_TRASH.value
        }
        RecordFilesRepository.INSTANCE.updateDeleteState(entity, DeleteState.IN_TRASH.value)
        withContext(Dispatchers.Main) {
            AppContextHolder.getContext().resources.getString(R.string.You_can_retrieve_the_file_in_the_recycle_bin)
                .let { fragment.showMessage(it) }
            NavHostFragment.findNavController(fragment).popBackStack()
        }
    }
}
