package ai.albeto.android.albeto.anew.pages.profile.second

import navigation.FragmentNavHelper

/**
 * Confirm callback for the Backer Plan dialog; navigates one step back from owner.
 */
class OtherMemberDelayTipsAction(private val owner: GetPremiumFragment) : () -> Unit {

    override fun invoke() {
        FragmentNavHelper.from(owner).back()
    }
}
