/*
 * Maps the change-password screen's clicks and events onto the fragment: an int fixed at
 * construction picks either navigating up or sending Submit to the fragment's viewModel, or which
 * password field togglePasswordVisibility shows or hides, and the observer passes ShowMessage text
 * to showToast.
 */
package changepassword

import ai.albeto.android.albeto.anew.pages.profile.second.changepwd.ChangePasswordFragment
import ai.albeto.android.albeto.databinding.FragmentChangePasswordBinding
import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment

/** The change-password screen's buttons: 0 goes back, 1 submits the form. */
class ChangePasswordClickListener(
    private val fragment: ChangePasswordFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Action values other than 0 and 1 match no branch, so the click does nothing.
        when (action) {
            0 -> NavHostFragment.findNavController(fragment).navigateUp()
            // The viewModel is read from the fragment at click time, not when the listener is
            // built.
            1 -> fragment.viewModel.onDispatch(ChangePasswordAction.Submit)
        }
    }
}

/** Shows or hides one password field: 0 original, 1 new, 2 confirm. */
class PasswordToggleClickListener(
    private val fragment: ChangePasswordFragment,
    private val binding: FragmentChangePasswordBinding,
    private val field: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Each index pairs one toggle view with its own edit text from the same binding; other
        // indexes do nothing.
        when (field) {
            0 -> fragment.togglePasswordVisibility(binding.psibOriginalPassword, binding.etOrginalPassword)
            1 -> fragment.togglePasswordVisibility(binding.psibNewPassword, binding.etNewPassword)
            2 -> fragment.togglePasswordVisibility(binding.psibConfirmNewPassword, binding.etConfirmNewPassword)
        }
    }
}

/** The change-password events: a message goes to the toast, success needs nothing more here. */
class ChangePasswordEventObserver(
    private val fragment: ChangePasswordFragment
) : Observer<ChangePasswordEvent> {
    override fun onChanged(value: ChangePasswordEvent) {
        if (value is ChangePasswordEvent.ShowMessage) fragment.showToast(value.message)
    }
}
