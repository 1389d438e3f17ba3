/*
 * Asks for the first guide dialog by posting an event once the home fragment is resumed.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.base.util.FlowEventBus
import androidx.lifecycle.lifecycleScope

class ShowGuide1OnResume(
    private val homeFragment: HomeFragment,
) : Function0<Unit> {
    override operator fun invoke() {
                // The coroutine waits while the fragment is not resumed and is cancelled with the
                // fragment's lifecycle.
                homeFragment.lifecycleScope.launchWhenResumed {
                    FlowEventBus.post("ShowGuide1Dialog", "")
                }
            }
}
