/*
 * Registers a MembershipDialog1Observer on FlowEventBus under the MEMBERSHIP_DIALOG_1 key; collect
 * is a suspend function, so it must be called from a coroutine.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.base.util.FlowEventBus

internal class MembershipDialog1Collector(private val fragment: GetPremiumFragment) {

    suspend fun collect() {
        FlowEventBus.subscribe("MEMBERSHIP_DIALOG_1",MembershipDialog1Observer(fragment))
    }
}
