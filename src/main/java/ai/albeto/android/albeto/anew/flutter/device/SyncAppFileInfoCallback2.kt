/*
 * Logs through AppLog.info whether the syncAppFileInfoSuspend command was sent, from isSuccess.
 */
package ai.albeto.android.albeto.anew.flutter.device

import logging.AppLog
import callback.BleCallback

object SyncAppFileInfoCallback2: BleCallback {
    override fun onCallback(isSuccess: Boolean) {
        AppLog.info("syncAppFileInfoSuspend 命令发送:[${isSuccess}]")
    }
}
