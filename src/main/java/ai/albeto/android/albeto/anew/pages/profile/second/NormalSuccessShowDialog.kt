/*
 * Creates an information dialog for the fragment from three string resources, attaches
 * SuccessDialogTipsAction as its close listener, and calls show() only when isShowing is false.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import dialogs.InformationDialogFactory

internal class NormalSuccessShowDialog(private val fragment: GetPremiumFragment) {

    fun show() {
        val builderThumbsUp =
            InformationDialogFactory.create(
                fragment,
                R.string.Redemption_Success,
                R.string.Redemption_Success_tip,
                R.string.Productivity_applause
            )
        // The close listener is attached before show() so that it is in place while the dialog is
        // on screen.
        builderThumbsUp.setCloseListener(SuccessDialogTipsAction(fragment))
        if (!builderThumbsUp.isShowing) {
            builderThumbsUp.show()
        }
    }


}
