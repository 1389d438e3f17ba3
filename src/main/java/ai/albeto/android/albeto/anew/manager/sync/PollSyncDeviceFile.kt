/*
 * Runs forever, waking once a second to start the next queued transfer when nothing blocks it, and
 * prefers Bluetooth over WiFi. The syncing flag is the handshake with the transfer code: it is set
 * here before a transfer is launched and must be cleared elsewhere before another file is picked.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.pendingKeys
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.started
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncCompleted
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncQueue
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncRunning
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager.syncing
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import analytics.Analytics
import android.os.Bundle
import bundle.BundleBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog

internal suspend fun pollSyncDeviceFile() {
    //轮询同步文件
    delay(1000)
    while (true) {
        if (started) {
            delay(1000)
            continue
        }
        // With no file pending on the device, or while recording or a save is pending, the flag is
        // reset so that a later pass is not blocked.
        if (!RecorderManager.getInstance().hasWifiFile() && !RecorderManager.getInstance().hasBleFile()) {
            syncing = false
            delay(1000)
            continue
        }
        if (RecorderManager.getInstance().isRecording()) {
            syncing = false
            delay(1000)
            continue
        }
        if (TntManager.getInstance().isSaveFilePending()) {
            syncing = false
            delay(1000)
            continue
        }
        // A transfer that is already in flight is never overlapped.
        if (syncing) {
            delay(1000)
            continue
        }
        if (syncQueue.size <= 0) {
            delay(1000)
            continue
        }
        val recordingFile = syncQueue[0]
        // Deleted files are dropped from the queue and from pendingKeys, and the state reset runs
        // on Main because it sets a LiveData value.
        if (recordingFile.deleteState != DeleteState.NONE.value) {
            //文件已被删除，跳过该文件的同步
            AppLog.d("文件已被删除，跳过该文件的同步")
            pendingKeys.remove(recordingFile.key)
            syncQueue.removeAt(0)
            withContext(Dispatchers.Main) {
                clearSyncStateIfEmpty()
            }
            delay(1000)
            continue
        }
        // When both kinds of file are pending, Bluetooth wins.
        if (RecorderManager.getInstance().hasBleFile()) {
            AppLog.info("存在待同步文件，采用蓝牙同步")

            syncing = true
            // The launch does not wait for the transfer, so the loop keeps polling while syncing
            // holds off new starts.
            GlobalScope.launch(Dispatchers.Default) {
                DeviceSyncManager.startSyncBleFile(recordingFile)
            }
            //蓝牙同步事件埋点
            if (!syncCompleted) {
                // syncCompleted and syncRunning serve as once-per-batch guards for the start
                // events, and clearSyncStateIfEmpty resets both when the queue drains.
                syncCompleted = true
                Analytics.firebaseAnalytics.logEvent("sync_files_by_bluetooth_start", BundleBuilder(7).bundle as Bundle)
            }
        } else if (RecorderManager.getInstance().hasWifiFile()) {
            AppLog.info("存在待同步文件，采用WIFI同步")
            syncing = true
            GlobalScope.launch(Dispatchers.Default) {
                DeviceSyncManager.startSyncWifiFile(recordingFile)
            }

            //WIFI同步事件埋点
            if (!syncRunning) {
                syncRunning = true
                Analytics.firebaseAnalytics.logEvent("sync_files_by_wifi_start", BundleBuilder(7).bundle as Bundle)
            }
        }
        delay(1000)
    }
}
