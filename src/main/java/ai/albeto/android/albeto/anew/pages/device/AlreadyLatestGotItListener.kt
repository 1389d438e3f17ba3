/*
 * Handles the confirm button of the up-to-date firmware dialog by logging an analytics event and
 * then telling the view model the latest version was acknowledged.
 */
package ai.albeto.android.albeto.anew.pages.device

import android.os.Bundle
import bundle.BundleBuilder
import analytics.Analytics
import state.MyDeviceAction

class AlreadyLatestGotItListener(
    private val fragment: MyDeviceFragment,
) : Function0<Unit> {
    override operator fun invoke() {
        Analytics.firebaseAnalytics.logEvent("device_mng_version_latest_gotit", BundleBuilder(7).bundle as Bundle)
        fragment.viewModel.send(MyDeviceAction.AcknowledgeLatest)
    }
}
