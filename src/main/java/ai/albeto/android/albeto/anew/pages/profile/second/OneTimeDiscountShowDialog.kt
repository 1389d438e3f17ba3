/*
 * Creates an information dialog for the fragment from three string resources and shows it when
 * isShowing is false; unlike the other dialogs here, it sets no close listener.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import dialogs.InformationDialogFactory

internal class OneTimeDiscountShowDialog(private val fragment: GetPremiumFragment) {

    fun show() {
        val builderThumbsUp =
            InformationDialogFactory.create(
                fragment,
                R.string.One_Time_Discount, R.string.You_ve_redeemed_the_Backer_Plan_before, R.string.GuidePage_GotIt)
        if (!builderThumbsUp.isShowing) {
            builderThumbsUp.show()
        }
    }
}
