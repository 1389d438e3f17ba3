/*
 * Writes one fixed message to AppLog when a failed connection is handled.
 */
package ai.albeto.android.albeto.anew.pages.device.connect

import logging.AppLog

object ConnectFailedLogAction : () -> Unit {

    override fun invoke() {
        AppLog.log("准备跳转")
    }
}
