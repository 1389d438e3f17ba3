/*
 * Logs the caution next-time analytics event and does nothing else; as a stateless singleton, one
 * instance serves every caller.
 */
package ai.albeto.android.albeto.anew.pages.device

import android.os.Bundle
import bundle.BundleBuilder
import analytics.Analytics

object CantUpdateNextTimeListener : Function0<Unit> {
    override operator fun invoke() {
        Analytics.firebaseAnalytics.logEvent("device_mng_version_caution_nexttime", BundleBuilder(7).bundle as Bundle)
    }
}
