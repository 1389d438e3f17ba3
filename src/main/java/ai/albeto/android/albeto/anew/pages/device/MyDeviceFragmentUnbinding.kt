package ai.albeto.android.albeto.anew.pages.device

import app.ble.response.GetRecSessionsRsp
import device.DeviceFileService
import com.torsatec.penblesdk.entity.BleFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Unbinds right away when the device holds no files (or the list does not arrive in time),
 * otherwise lets the user decide what happens to the files.
 */
internal suspend fun MyDeviceFragment.runUnbindingCheck() {
    // Waits at most 2000 ms. A timeout yields null, which is handled like an empty list, so the
    // device is unbound without erasing.
    val files = withTimeoutOrNull(2000L) { requestBleFileList() }
    if (files.isNullOrEmpty()) {
        viewModel.depairDevice(false)
    } else {
        // The dialog is shown on the main thread, whatever dispatcher this runs on.
        withContext(Dispatchers.Main) {
            showUnbindingTips()
        }
    }
}

/**
 * Suspends until the agent's callback resumes it. The caller's timeout cancels the wait.
 */
private suspend fun requestBleFileList(): List<BleFile>? =
    (DeviceFileService.request { agent, sent, reply -> agent.getFileList(0, sent, reply) } as? GetRecSessionsRsp)?.fileList?.filterIsInstance<BleFile>()
