package profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.profile.second.information.PersonalInformationFragment
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import ui.ChangeNameFragmentArgs
import user.UserStateHolder

/**
 * The rows of the personal-information screen: 0 avatar (camera or album), 1 nickname,
 * 2 password, 4 cancel the account. (3, log out, confirms and then runs
 * PersonalInformationLogoutAction, which stays out of the build until the player it stops is in.)
 */
class ProfileClickListener(
    private val fragment: PersonalInformationFragment,
    private val row: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        val navController = NavHostFragment.findNavController(fragment)
        when (row) {
            0 -> fragment.mPhotoAcquisitionOptionsDialog.show(fragment.childFragmentManager, "photo_acquisition")
            1 -> navController.navigate(
                R.id.changeNameFragment,
                ChangeNameFragmentArgs(UserStateHolder.user.value?.nickname ?: "").toBundle()
            )
            2 -> navController.navigate(R.id.changePasswordFragment)
            4 -> navController.navigate(R.id.cancellationAccountsFragment)
        }
    }
}
