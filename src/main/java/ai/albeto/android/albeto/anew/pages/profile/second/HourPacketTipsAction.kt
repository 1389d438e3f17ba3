package ai.albeto.android.albeto.anew.pages.profile.second

import navigation.FragmentNavHelper

/**
 * Dialog callback that leaves the owner fragment by navigating one step back.
 */
class HourPacketTipsAction(private val owner: GetPremiumFragment) : () -> Unit {
    override fun invoke() {
        FragmentNavHelper.from(owner).back()
    }

}
