/*
 * Updates the audio detail screen from six LiveData sources chosen by index, and skips updates
 * once the view is gone. Player updates arrive as pairs whose first item is a record. isShown
 * checks that record against the current one, so playback of another file leaves the seek bar,
 * play button and time text alone.
 */
package ui

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailFragment
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailPagerAdapter
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.player.PlayState
import androidx.lifecycle.Observer
import format.formatDuration

/**
 * The detail screen's observers, by [index]: 0 the record shown, 1 the player's progress, 2 its
 * state, 3 its time text (each of the player's only when it is the shown record), 4 the SoundPlus
 * mode, 5 the speed.
 */
class AudioDetailObserver(private val fragment: AudioDetailFragment, private val index: Int) : Observer<Any?> {

    /**
     * Compares by key, not identity; false when the pair's first item is not a RecordFileEntity.
     */
    private fun isShown(entity: Any?): Boolean =
        entity is RecordFileEntity && entity.key == AudioDetailViewModel.curRecordFileEntity.value?.key

    override fun onChanged(value: Any?) {
        if (fragment.view == null) return
        val binding = fragment.binding
        when (index) {
            0 -> (value as? RecordFileEntity)?.let { entity ->
                binding.audioTitle.text = entity.fileName
                // The seek bar's max is the duration as an Int, the same unit that case 1 writes
                // into progress.
                binding.playSeekBar.max = entity.duration.toInt()
                binding.totalTimeText.text = entity.duration.formatDuration()
                // The pager adapter is set only once, so later record updates do not rebuild the
                // tabs.
                if (binding.viewPager.adapter == null) {
                    binding.viewPager.adapter = AudioDetailPagerAdapter(fragment)
                }
                fragment.updateActionButtons()
            }

            1 -> (value as? Pair<*, *>)?.let {
                if (isShown(it.first)) binding.playSeekBar.progress = (it.second as Long).toInt()
            }

            2 -> (value as? Pair<*, *>)?.let {
                // Shows pause only for the shown record in the PLAY state; any other case shows
                // play.
                val playing = isShown(it.first) && it.second == PlayState.PLAY
                binding.playBtn.setImageResource(if (playing) R.drawable.ic_detail_pause else R.drawable.ic_detail_play)
            }

            3 -> (value as? Pair<*, *>)?.let {
                // For another record, the time text resets to a formatted 0.
                binding.playedTime.text = if (isShown(it.first)) it.second as String else 0L.formatDuration()
            }

            // Mode 0 or null dims the button to half opacity.
            4 -> binding.soundPlusBtn.alpha = if (value == 0 || value == null) 0.5f else 1f

            // For example, a speed of 1.5 shows as "1.5x".
            5 -> binding.speedBtn.text = "${value}x"
        }
    }
}
