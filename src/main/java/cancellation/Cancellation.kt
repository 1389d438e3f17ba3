package cancellation

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import ai.albeto.android.albeto.onboarding.cancellationAccounts.CancellationAccountsFragment
import androidx.lifecycle.Observer

/** The account-cancellation screen as CancellationAccountsViewModel posts it. */
data class CancellationAccountsUiState(
    val isLoading: Boolean = false,
    val isPasswordValid: Boolean = false,
    val email: String = ""
)

sealed class CancellationEvent {
    data class DeleteError(val message: String) : CancellationEvent()
    object AccountDeleted : CancellationEvent()
    data class CloudBound(val isUnBound: Boolean) : CancellationEvent()
    data class FetchError(val message: String) : CancellationEvent()
}

/** The password as typed, the delete button, and the check for pens still bound in the cloud. */
sealed class CancellationAction {
    data class InputPassword(val password: String) : CancellationAction()
    object Submit : CancellationAction()
    object FetchBoundDevices : CancellationAction()
}

/**
 * The view model's events on the screen: with no pen bound the reasons step follows, else a tip
 * asks to unbind them first; a deleted account shows the last step; errors are toasts.
 */
class CancellationEventObserver(
    private val fragment: CancellationAccountsFragment
) : Observer<CancellationEvent> {
    override fun onChanged(value: CancellationEvent) {
        when (value) {
            is CancellationEvent.CloudBound -> if (value.isUnBound) fragment.showStep(1) else {
                val dialog = fragment.tipsDialog ?: TipsButtonDialog(fragment.requireContext())
                fragment.tipsDialog = dialog
                dialog.setTitleRes(R.string.Please_check_for_any_ALBETO_NOTE)
                dialog.setMessageRes(R.string.cancellation_devices_bound)
                dialog.setCompleteTextRes(R.string.voicefile_GotIt)
                if (!dialog.isShowing) dialog.show()
            }
            CancellationEvent.AccountDeleted -> fragment.showStep(3)
            is CancellationEvent.DeleteError -> fragment.showToast(value.message)
            is CancellationEvent.FetchError -> fragment.showToast(value.message)
        }
    }
}
