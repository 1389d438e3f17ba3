/*
 * Registers a OneTimeDiscountListener on FlowEventBus under the ONE_TIME_DISCOUNT key; collect is
 * a suspend function, so it must be called from a coroutine.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.base.util.FlowEventBus

internal class OneTimeDiscountCollector(private val fragment: GetPremiumFragment) {

    suspend fun collect() {
        FlowEventBus.subscribe("ONE_TIME_DISCOUNT",OneTimeDiscountListener(fragment))
    }
}
