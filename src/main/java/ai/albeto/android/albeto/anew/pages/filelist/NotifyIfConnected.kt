/*
 * Sends a recording jump carrying a connected status string only when a Tnt or file-service device
 * reports ready.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.util.manager.RecorderManager

internal fun notifyIfConnected(viewModel: FileViewModel) {
    if ((RecorderManager.getInstance().isTntDeviceReady())
        || (RecorderManager.getInstance().isFileServiceDeviceReady())
    ) {
        viewModel.sendRecordingJump(
            error = "CHBluetoothStatus.CONNECTED"
        )
    }
}
