/*
 * Stores the tag "MEMBERSHIP_DIALOG_3" as the owner viewModel's success event, then starts a
 * subscription purchase for the stored product and offer token.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import com.android.billingclient.api.ProductDetails

class MembershipDialog4PurchaseAction(
    private val owner: GetPremiumFragment,
    private val productDetails: ProductDetails,
    private val offerToken: String
) : () -> Unit {

    override fun invoke() {
        owner.viewModel.setSuccessEvent("MEMBERSHIP_DIALOG_3")
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity when the action runs.
        owner.viewModel.purchaseSubscription(owner.requireActivity(), productDetails, offerToken)
    }

}
