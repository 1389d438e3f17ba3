package changepassword

/** The change-password form as ChangePasswordViewModel posts it. */
data class ChangePasswordState(
    val isOriginalPasswordValid: Boolean = false,
    val isNewPasswordValid: Boolean = false,
    val isConfirmPasswordValid: Boolean = false,
    val isFormValid: Boolean = false,
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false
)

sealed class ChangePasswordEvent {
    data class ShowMessage(val message: String) : ChangePasswordEvent()
    object Success : ChangePasswordEvent()
}

/** The three fields' text (as the watchers trim it) and the confirm button. */
sealed class ChangePasswordAction {
    data class OriginalPassword(val value: String) : ChangePasswordAction()
    data class NewPassword(val value: String) : ChangePasswordAction()
    data class ConfirmPassword(val value: String) : ChangePasswordAction()
    object Submit : ChangePasswordAction()
}
