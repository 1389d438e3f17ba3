/*
 * Deletes one recording from the file list while a loading flag is shown on the main thread. Files
 * held locally or in the cloud are only moved to the trash, and others are deleted on the
 * connected device within 3000 ms. Success saves the delete state, rebuilds the list and informs
 * CloudUploadManager, while failure posts a toast.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.manager.sync.CloudUploadManager
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager
import ai.albeto.android.albeto.anew.player.PlayAudioManager
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import logging.AppLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import q1.ContinuationCallback
import device.DeviceFileService

internal suspend fun deleteFile(viewModel: FileViewModel, entity: RecordFileEntity) {
    withContext(Dispatchers.Main) {
        viewModel.loadingLiveData.value = true
    }
    // Playback is stopped first if the file being deleted is the one loaded in the player, so the
    // player and notification no longer point at it.
    if (viewModel.currentAudioEntity?.key == entity.key) {
        viewModel.currentAudioEntity = null
        viewModel.audioPlaying = false
        PlayAudioManager.stop(true)
        FlowEventBus.post("RESET_NOTIFICATION", "")
    }
    // A file with isExisting false but a non-blank cloudId still takes the recycle-bin path, which
    // reports success at once.
    val isInMobile = entity.isExisting || !entity.cloudId.isBlank()
    val isSuccess = if (isInMobile) {
        entity.deleteState = DeleteState.IN_TRASH.value
        FlowEventBus
            .post(
                "SHOW_TOAST_DashboardActivity",
                AppContextHolder.getContext().resources
                    .getString(R.string.You_can_retrieve_the_file_in_the_recycle_bin)
            )
        true
    } else {
        // The sync entity is removed before the device call, whatever that call later returns.
        DeviceSyncManager.deleteSyncEntity(entity)
        if (RecorderManager.getInstance().isBleConnected()) {
            // Waits at most 3000 ms for the callback to resume the continuation, and on timeout
            // the result is null.
            withTimeoutOrNull(3000) {
                suspendCancellableCoroutine { continuation: CancellableContinuation<Boolean> ->
                    if (PreferencesUtil.getInstance().getBoolean("DONT_DELETE_DEVICE_FILE")) {
                        AppLog.d("不删除文件")
                        continuation.resume(value = true)
                    } else {
                        TntManager.getInstance().bleAgent.setTimeout(
                            entity.sessionId, { }, ContinuationCallback(continuation)
                        )
                    }
                }
            }
        } else if (RecorderManager.canDeleteFile(RecorderManager.currentDevice())) {
            withTimeoutOrNull(3000) {
                DeviceFileService.deleteFile(entity.sessionId, entity.scene)
            }
        } else {
            // When neither route is available, only the local record is changed.
            true
        }
    }
    // Only an explicit true counts as success, so null from a timeout goes to the failure branch.
    if (isSuccess == true) {
        if (!isInMobile) {
            // Device files are marked GONE only after the device delete succeeds, while trash
            // files were already marked before the check.
            entity.deleteState = DeleteState.GONE.value
        }
        RecordFilesRepository.INSTANCE.updateDeleteState(entity = entity, value = entity.deleteState)
        viewModel.cookAudioListAsync()
        withContext(Dispatchers.Main) {
            viewModel.loadingLiveData.value = false
        }
        CloudUploadManager
            .updateModifyFile(
                fileEntity = entity,
                deleteState = entity.deleteState
            )
    } else {
        withContext(Dispatchers.Main) {
            viewModel.loadingLiveData.value = false
        }
        FlowEventBus
            .post("SHOW_TOAST_DashboardActivity", "Delete fail")
    }
}
