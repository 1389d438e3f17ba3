/*
 * Creates an information dialog for the fragment from three string resources, attaches a
 * MembershipDialog5Action, which is built without the fragment, as its close listener, and shows
 * it only when isShowing is false.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import dialogs.InformationDialogFactory

internal class MembershipDialog5ShowDialog(private val fragment: GetPremiumFragment) {

    fun show() {
        val mDialog4Info =
            InformationDialogFactory.create(
                fragment,
                R.string.Congrats, R.string.You_have_successfully_switched_to_annually,
                R.string.Explore_now
            )
        mDialog4Info.setCloseListener(MembershipDialog5Action())
        if (!mDialog4Info.isShowing) {
            mDialog4Info.show()
        }
    }
}
