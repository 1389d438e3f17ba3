/*
 * Only a user's drag updates the played-time label, so progress set by playback leaves it alone.
 * On release, the record held in AudioDetailViewModel's shared LiveData goes to playRecordFile,
 * and the player is then seeked and its position updated to the bar's value.
 */
package ui

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailFragment
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.player.PlayAudioManager
import android.widget.SeekBar
import format.formatDuration

/** The player's seek bar (ms): dragging shows the time, letting go seeks the shown record there. */
class SeekBarListener(private val seekBar: SeekBar, private val fragment: AudioDetailFragment) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) fragment.binding.playedTime.text = progress.toLong().formatDuration()
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {}

    override fun onStopTrackingTouch(bar: SeekBar?) {
        // With no current record, releasing the bar does nothing and the player keeps its
        // position.
        val entity = AudioDetailViewModel.curRecordFileEntity.value ?: return
        fragment.viewModel.playRecordFile(entity)
        PlayAudioManager.seekToMillis(seekBar.progress.toLong())
        PlayAudioManager.updatePosition(seekBar.progress.toLong())
    }
}
