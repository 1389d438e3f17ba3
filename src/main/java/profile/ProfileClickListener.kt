/*
 * Handles a tap on one row of the personal-information screen, choosing the action from the row
 * number fixed at construction: a dialog, a navigation target or a log-out confirmation.
 */
package profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.profile.second.information.PersonalInformationFragment
import ai.albeto.android.albeto.anew.pages.profile.second.information.PersonalInformationLogoutAction
import ai.albeto.android.albeto.anew.pages.profile.second.information.PersonalInformationLogoutCancel
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import ui.ChangeNameFragmentArgs
import user.UserStateHolder

/**
 * The rows of the personal-information screen: 0 avatar (camera or album), 1 nickname,
 * 2 password, 3 log out (confirmed first), 4 cancel the account.
 */
class ProfileClickListener(
    private val fragment: PersonalInformationFragment,
    private val row: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        val navController = NavHostFragment.findNavController(fragment)
        // Any row number other than 0 to 4 does nothing.
        when (row) {
            0 -> fragment.mPhotoAcquisitionOptionsDialog.show(fragment.childFragmentManager, "photo_acquisition")
            // The current nickname goes to the change-name screen as its argument, or an empty
            // string when no user is loaded yet.
            1 -> navController.navigate(
                R.id.changeNameFragment,
                ChangeNameFragmentArgs(UserStateHolder.user.value?.nickname ?: "").toBundle()
            )
            2 -> navController.navigate(R.id.changePasswordFragment)
            // Log-out happens only through the dialog's sure listener; cancel gets its own
            // listener.
            3 -> TipsOptionalButtonDialog(fragment.requireContext()).apply {
                setTitleRes(R.string.log_out)
                setMessageRes(R.string.log_out_confirm)
                setOnSureListener(PersonalInformationLogoutAction(fragment))
                setOnCancelListener(PersonalInformationLogoutCancel())
            }.show()
            4 -> navController.navigate(R.id.cancellationAccountsFragment)
        }
    }
}
