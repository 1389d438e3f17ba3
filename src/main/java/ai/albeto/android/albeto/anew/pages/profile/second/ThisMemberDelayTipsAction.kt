package ai.albeto.android.albeto.anew.pages.profile.second

import navigation.FragmentNavHelper

/**
 * Dialog callback that returns to the previous screen through the owner's navigation.
 */
class ThisMemberDelayTipsAction(private val owner: GetPremiumFragment) : () -> Unit {

    override fun invoke() {
        FragmentNavHelper.from(owner).back()
    }
}
