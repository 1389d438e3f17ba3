/*
 * Listens for seek events that carry a position in milliseconds and plays the current record from
 * there. If another record is loaded, it first loads the current one.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.player.PlayAudioManager
import ai.albeto.android.albeto.anew.player.PlayState
import ai.albeto.android.albeto.base.util.FlowEventBus

internal class OnCreateSeekSubscriber(private val fragment: AudioDetailFragment) {

    companion object {
        private val SEEK_PLAY_EVENT = "SEEK_PLAY"
    }

    suspend fun run() {
        FlowEventBus.subscribe<Long>(SEEK_PLAY_EVENT) { ms ->
            val recordFileEntity = AudioDetailViewModel.curRecordFileEntity.value
            if (recordFileEntity != null) {
                if (PlayAudioManager.currentRecord?.key == recordFileEntity.key) {
                    // If the record is already playing, only the seek at the end runs.
                    if (PlayAudioManager.playStateLiveData.value?.second != PlayState.PLAY) {
                        PlayAudioManager.seekToMillis(ms)
                        fragment.viewModel.playAudio()
                    }
                } else {
                    fragment.viewModel.playRecordFile(recordFileEntity)
                    fragment.viewModel.playAudio()
                }
            }

            // This runs in every case, even with no current record, so the player seeks again
            // after a record switch.
            PlayAudioManager.seekToMillis(ms)
        }
    }
}
