/*
 * Drives a password reset screen: the view sends input changes and clicks to onDispatch, which
 * keeps the raw field text and validity flags in private vars and publishes derived flags in a
 * ForgetPasswordState plus one-shot message events. Sending a code checks the email, calls the
 * repository and stores the returned token in resetToken. Submitting checks the email and password
 * rules, then sends the numeric code, that token and the new password for verification. A send
 * must succeed before submit, or resetToken keeps its initial empty value. Repository calls run
 * inside launchIo, and the results go out through postState and postEvent.
 */
package ai.albeto.android.albeto.anew.pages.forgotpwd

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.AuthBean
import ai.albeto.android.albeto.anew.api.repository.AuthRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.common.util.AppContextHolder
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import logging.AppLog
import dispatchers.CoroutineDispatchers
import livedata.SingleLiveEvent
import livedata.postEvent
import livedata.postState
import x.ForgetPasswordAction
import x.ForgetPasswordEvent
import x.ForgetPasswordState

class ForgetPasswordViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    private val authRepository: AuthRepository,
) : BaseViewModel(coroutineDispatchers) {

    /**
     * Starts from a default state so the copy-based updates below always have a base value to copy
     * from.
     */
    private val _state = MutableLiveData<ForgetPasswordState>(ForgetPasswordState())
    val state: LiveData<ForgetPasswordState> = _state

    private val _events = SingleLiveEvent<ForgetPasswordEvent>()
    val events: LiveData<ForgetPasswordEvent> = _events

    /**
     * Raw field text lives only here; the published state carries just flags derived from it.
     */
    private var email = ""
    private var verificationCode = ""
    private var newPassword = ""
    private var confirmNewPassword = ""

    /**
     * Only isEmailValid is read again by the click handlers; the other three flags are only pushed
     * into state.
     */
    private var isEmailValid = false
    private var isCodeValid = false
    private var isNewPasswordValid = false
    private var isConfirmPasswordValid = false

    /**
     * Checks emptiness only, not validity, so one character in each field is enough to set
     * isAllFieldsFilled.
     */
    private fun allFieldsFilled() =
        email.isNotEmpty() && verificationCode.isNotEmpty() && newPassword.isNotEmpty() && confirmNewPassword.isNotEmpty()

    /**
     * Set by a successful send-code reply and passed to verifyCode; a later successful send
     * replaces it.
     */
    private var resetToken = ""

    fun onDispatch(action: ForgetPasswordAction) {
        when (action) {
            is ForgetPasswordAction.EmailChanged -> {
                email = action.value
                // Email validity stays private; the state only learns whether the field is
                // non-empty.
                isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
                _state.postState { copy(isEmailFilled = email.isNotEmpty(), isAllFieldsFilled = allFieldsFilled()) }
            }
            is ForgetPasswordAction.CodeChanged -> {
                verificationCode = action.value
                // Accepts an optionally signed number
                isCodeValid = verificationCode.isNotEmpty() && verificationCode.matches(Regex("[-+]?\\d+(\\.\\d+)?"))
                _state.postState {
                    // Any edit to the code clears isCodeSent.
                    copy(isCodeValid = isCodeValid, isCodeSent = false, isAllFieldsFilled = allFieldsFilled())
                }
            }
            is ForgetPasswordAction.NewPasswordChanged -> {
                newPassword = action.value
                // With text in the confirm field, the new password must also match it: "abcdef"
                // against "abcdeg" gives false even though the length is 6.
                isNewPasswordValid = if (confirmNewPassword.isNotEmpty()) {
                    newPassword == confirmNewPassword && newPassword.length in 6..16
                } else {
                    newPassword.length in 6..16
                }
                // With "abcdef" typed and the confirm field empty, this compares against "" and
                // gives false while isNewPasswordValid is true.
                isConfirmPasswordValid = if (newPassword.isNotEmpty()) {
                    newPassword == confirmNewPassword && confirmNewPassword.length in 6..16
                } else {
                    confirmNewPassword.length in 6..16
                }
                _state.postState {
                    copy(
                        isNewPasswordValid = isNewPasswordValid,
                        isConfirmPasswordValid = isConfirmPasswordValid,
                        isAllFieldsFilled = allFieldsFilled()
                    )
                }
            }
            is ForgetPasswordAction.ConfirmPasswordChanged -> {
                confirmNewPassword = action.value
                isNewPasswordValid = if (confirmNewPassword.isNotEmpty()) {
                    newPassword == confirmNewPassword && newPassword.length in 6..16
                } else {
                    newPassword.length in 6..16
                }
                // Here the confirm flag is plain equality with no length check; submit enforces
                // the length.
                isConfirmPasswordValid = newPassword == action.value
                _state.postState {
                    copy(
                        isNewPasswordValid = isNewPasswordValid,
                        isConfirmPasswordValid = isConfirmPasswordValid,
                        isAllFieldsFilled = allFieldsFilled()
                    )
                }
            }
            ForgetPasswordAction.SendCodeClick -> {
                launchIo {
                    // The check runs inside the coroutine and returns before any state change, so
                    // loading never turns on for a bad email.
                    if (!isEmailValid) {
                        _events.postEvent(
                            ForgetPasswordEvent.ShowMessage(
                                AppContextHolder.getContext().resources.getString(R.string.register_PleaseEnterCorrectEmail)
                            )
                        )
                        return@launchIo
                    }
                    // Clears isCodeSent so that a failed resend shows the code as unsent.
                    _state.postState { copy(isLoading = true, isCodeSent = false) }
                    val sendResult = authRepository.sendCode(email, "reset")
                    AppLog.d("sendCode:[${sendResult.msg}]")
                    if (sendResult.isSuccess()) {
                        // The token is taken only when the reply is a SendCodeRsp; other
                        // successful result types leave the previous token.
                        if (sendResult is AuthBean.SendCodeRsp) {
                            resetToken = sendResult.token
                        }
                    } else {
                        // Status -2 shows a local message instead of the server's
                        if (sendResult.status == -2) {
                            _events.postEvent(
                                ForgetPasswordEvent.ShowMessage(
                                    AppContextHolder.getContext().resources.getString(
                                        R.string.register_PleaseEnterCorrectEmail
                                    )
                                )
                            )
                        } else {
                            // Falls back to "Network Error" when the server message is null.
                            _events.postEvent(ForgetPasswordEvent.ShowMessage(sendResult.msg ?: "Network Error"))
                        }
                    }
                    // isCodeSent reflects only this call's outcome.
                    _state.postState { copy(isLoading = false, isCodeSent = sendResult.isSuccess()) }
                }
            }
            ForgetPasswordAction.SubmitClick -> {
                launchIo {
                    if (!isEmailValid) {
                        _events.postEvent(
                            ForgetPasswordEvent.ShowMessage(
                                AppContextHolder.getContext().resources.getString(R.string.register_PleaseEnterCorrectEmail)
                            )
                        )
                        return@launchIo
                    }
                    // Checks run in a fixed order: email, new password length, confirm length,
                    // then match. The first failure posts its message and stops. For example, a
                    // new password "abc" gets the length message even if the confirm field
                    // differs.
                    if (newPassword.length !in 6..16) {
                        _events.postEvent(
                            ForgetPasswordEvent.ShowMessage(
                                AppContextHolder.getContext().resources.getString(R.string.register_PasswordLengthErrorReminder)
                            )
                        )
                        return@launchIo
                    }
                    if (confirmNewPassword.length !in 6..16) {
                        _events.postEvent(
                            ForgetPasswordEvent.ShowMessage(
                                AppContextHolder.getContext().resources.getString(R.string.register_PasswordLengthErrorReminder)
                            )
                        )
                        return@launchIo
                    }
                    if (confirmNewPassword != newPassword) {
                        _events.postEvent(
                            ForgetPasswordEvent.ShowMessage(
                                AppContextHolder.getContext().resources.getString(R.string.register_TwoTimesThePasswordInputDoesNotMatchPleaseCheck)
                            )
                        )
                        return@launchIo
                    }
                    // Loading turns on only after every local check passes.
                    _state.postState { copy(isLoading = true) }
                    // The code is parsed as a Long. Text that does not parse, such as "1.5", which
                    // the code-field regex accepts, or an empty field, is sent as -1L.
                    val verifyResult = authRepository.verifyCode(verificationCode.toLongOrNull() ?: -1L, resetToken, newPassword)
                    AppLog.d("forgetPassword $verifyResult")
                    AppLog.d("verifyCode:[${verifyResult.msg}]")
                    if (verifyResult.isSuccess()) {
                        // Success and the end of loading go out in one update.
                        _state.postState { copy(isResetSuccess = true, isLoading = false) }
                    } else {
                        // Loading is cleared before the message is posted.
                        _state.postState { copy(isLoading = false) }
                        // Status -2 shows a local message instead of the server's
                        if (verifyResult.status == -2) {
                            _events.postEvent(
                                ForgetPasswordEvent.ShowMessage(
                                    AppContextHolder.getContext().resources.getString(
                                        R.string.register_TheVerificationCodeIsWrongOrInvalid
                                    )
                                )
                            )
                        } else {
                            // Posts an empty message when the server gives none.
                            _events.postEvent(ForgetPasswordEvent.ShowMessage(verifyResult.msg ?: ""))
                        }
                    }
                }
            }
        }
    }
}
