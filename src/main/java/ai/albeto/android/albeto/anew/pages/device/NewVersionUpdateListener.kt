/*
 * Handles the update-now choice. It always logs the event first, then sends StartUpdate when the
 * fragment says the device can update, or else shows the cannot-update dialog.
 */
package ai.albeto.android.albeto.anew.pages.device

import android.os.Bundle
import bundle.BundleBuilder
import analytics.Analytics
import state.MyDeviceAction

class NewVersionUpdateListener(private val fragment: MyDeviceFragment) : Function0<Unit> {
    override operator fun invoke() {
        Analytics.firebaseAnalytics.logEvent("device_mng_version_update", BundleBuilder(7).bundle as Bundle)
        with(fragment) {
            if (canUpdateDevice()) {
                viewModel.send(MyDeviceAction.StartUpdate)
            } else {
                showCantUpdateDialog()
            }
        }
    }
}
