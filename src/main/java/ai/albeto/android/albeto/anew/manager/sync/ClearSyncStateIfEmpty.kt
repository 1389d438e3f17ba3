/*
 * Resets the shared per-batch sync state once the queue has drained, and publishes the current
 * queue length to observers.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.activeFiles
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.bluetoothFileCount
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncCompleted
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncCountLiveData
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncQueue
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncRunning
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.wifiFileCount

internal fun clearSyncStateIfEmpty() {
    // Flags and counters stay as they are while any file is still queued, so a non-empty queue
    // only gets its count republished.
    if (syncQueue.isEmpty()) {
        activeFiles.clear()
        syncCompleted = false
        syncRunning = false
        bluetoothFileCount = 0
        wifiFileCount = 0
    }
    syncCountLiveData.value = syncQueue.size
}
