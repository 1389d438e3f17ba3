package x

/** The forgot-password form as ForgetPasswordViewModel posts it. */
data class ForgetPasswordState(
    val isEmailFilled: Boolean = false,
    val isAllFieldsFilled: Boolean = false,
    val isCodeValid: Boolean = false,
    val isCodeSent: Boolean = false,
    val isNewPasswordValid: Boolean = false,
    val isConfirmPasswordValid: Boolean = false,
    val isLoading: Boolean = false,
    val isResetSuccess: Boolean = false
)

sealed class ForgetPasswordEvent {
    data class ShowMessage(val message: String) : ForgetPasswordEvent()
}

/** What the forgot-password screen hands its view model: each field's text and the two buttons. */
sealed class ForgetPasswordAction {
    data class EmailChanged(val value: String) : ForgetPasswordAction()
    data class CodeChanged(val value: String) : ForgetPasswordAction()
    data class NewPasswordChanged(val value: String) : ForgetPasswordAction()
    data class ConfirmPasswordChanged(val value: String) : ForgetPasswordAction()
    object SendCodeClick : ForgetPasswordAction()
    object SubmitClick : ForgetPasswordAction()
}
