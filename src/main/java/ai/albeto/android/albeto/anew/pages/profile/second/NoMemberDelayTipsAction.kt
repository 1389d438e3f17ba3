package ai.albeto.android.albeto.anew.pages.profile.second

import navigation.FragmentNavHelper

/**
 * Confirm callback for the activation-code dialog; navigates one step back from owner.
 */
class NoMemberDelayTipsAction(private val owner: GetPremiumFragment) : () -> Unit {

    override fun invoke() {
        FragmentNavHelper.from(owner).back()
    }
}
