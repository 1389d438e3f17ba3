/*
 * Reacts to a firmware update-check result from the device state. When an update is reported, it
 * fills the tips dialog and wires its buttons to the update and next-time listeners. When there is
 * no update but the text is present, it logs an event and shows the up-to-date dialog. An instance
 * built with isActive false ignores every result.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.R
import android.os.Bundle
import bundle.BundleBuilder
import analytics.Analytics
import logging.AppLog

class HaveUpdateListener(
    private val isActive: Boolean,
    private val fragment: MyDeviceFragment,
) : Function1<Pair<Boolean, String>?, Unit> {
    override fun invoke(p1: Pair<Boolean, String>?) {
        if (!isActive) {
            return
        }

        AppLog.log("haveUpdate $p1")

        p1?.also {
            // first marks an available update and second is appended under the message, e.g.
            // (true, "1.2.0") shows the new-version line, a newline, then 1.2.0.
            if (it.first) {
                val s: String = it.second
                fragment.tipsDialog.binding.run {
                    title.setText(R.string.myDevice_NewVersionFound)
                    cancelButton.setText(R.string.Next_time)
                    sureButton.setText(R.string.myDevice_UpdateNow)
                    message.text =
                        fragment.resources.getString(R.string.There_is_a_new_Firmware_version) + "\n" + s
                }
                fragment.tipsDialog.onSureListener = NewVersionUpdateListener(fragment)
                fragment.tipsDialog.onCancelListener = NewVersionNextTimeListener
                fragment.tipsDialog.show()
            } else if (it.second.isNotEmpty()) {
                Analytics.firebaseAnalytics.logEvent("device_mng_version_latest", BundleBuilder(7).bundle as Bundle)
                fragment.informationButtonDialog.also {
                    it.setTitleText(R.string.myDevice_NoUpdateAvailable)
                    it.setInformationText(R.string.myDevice_TheCurrentFirmwareVersionIsUpToDate)
                    it.setCloseText(R.string.login_Confirm)
                    it.setListener(AlreadyLatestGotItListener(fragment))
                    if (!it.isShowing) {
                        it.show()
                    }
                }
            }
        }
    }
}
