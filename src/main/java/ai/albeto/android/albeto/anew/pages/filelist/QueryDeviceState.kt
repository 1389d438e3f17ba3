/*
 * Asks the BLE agent for the device state and suspends until DeviceStateCallback resumes it with a
 * Boolean, and with no timeout the caller waits until that happens or it is cancelled.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.util.manager.TntManager
import logging.AppLog
import kotlinx.coroutines.suspendCancellableCoroutine
import device.DeviceFileService
import q1.DeviceStateCallback
import q1.DeviceStateRequest

internal suspend fun queryDeviceState(): Boolean = suspendCancellableCoroutine { continuation ->
    AppLog.d("getState")
    TntManager.getInstance().getBleAgent().getState(
        DeviceStateRequest,
        DeviceStateCallback(
            DeviceFileService,
            continuation
        )
    )
}
