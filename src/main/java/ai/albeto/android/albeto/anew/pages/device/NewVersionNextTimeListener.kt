/*
 * Logs the new-version next-time analytics event and nothing more; HaveUpdateListener sets it as
 * the tips dialog's cancel action.
 */
package ai.albeto.android.albeto.anew.pages.device

import android.os.Bundle
import bundle.BundleBuilder
import analytics.Analytics

object NewVersionNextTimeListener : Function0<Unit> {
    override operator fun invoke() {
        Analytics.firebaseAnalytics.logEvent("device_mng_version_nexttime", BundleBuilder(7).bundle as Bundle)
    }
}
