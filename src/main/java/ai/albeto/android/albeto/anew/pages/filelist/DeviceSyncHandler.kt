/*
 * Reacts to each SyncData event by writing the speed and progress into the fragment's binding,
 * then refreshes the list's sync state on the main thread.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager
import ai.albeto.android.albeto.anew.manager.sync.SyncData
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DeviceSyncHandler(
    private val fragment: FileFragment
) : (SyncData) -> Unit {
    override fun invoke(it: SyncData) {
        // The speed is formatted to two decimals, so 12.345 becomes "12.35KB/s".
        fragment.binding.syncSpeed.text = "%.2fKB/s".format(it.speed)
        val tp = DeviceSyncManager.transferRatio
        // Progress is only refreshed while the bar is not already full.
        if (fragment.binding.syncProgress.max != fragment.binding.syncProgress.progress) {
            // max is set to 100 first, so the progress value counts as a percent.
            fragment.binding.syncProgress.max = 100
            // transferRatio is used as a fraction, so 0.456 gives progress 45 because toInt
            // truncates.
            fragment.binding.syncProgress.progress = (tp * 100).toInt()
        }
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.updateListSyncState(it)
        }
    }
}
