/*
 * Singleton no-argument callback that, when invoked, only writes one fixed log line.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.mydevicelist

import logging.AppLog

internal object ConnectDeviceFailedTipsCallback : () -> Unit {
    override fun invoke() { AppLog.log("准备跳转") }
}
