/*
 * Backs a change-password form: each text action stores its field, recomputes validity flags and
 * copies them, with a form-ready flag, into the state LiveData, while Submit rechecks the inputs,
 * calls the repository and reports through events. The three password strings and three private
 * flags are shared between the text actions and Submit, so Submit acts on whatever the latest
 * actions stored. Submit runs inside launchIo, raises isLoading around updatePassword, then uses
 * launchUi to send Success or a message. Every field starts empty and every flag false, so Submit
 * before any input fails the first check.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.changepwd

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.common.util.AppContextHolder
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import changepassword.ChangePasswordAction
import changepassword.ChangePasswordEvent
import changepassword.ChangePasswordState
import bundle.BundleBuilder
import analytics.Analytics
import logging.AppLog
import dispatchers.CoroutineDispatchers
import livedata.SingleLiveEvent
import livedata.postEvent
import livedata.postState
import livedata.setState

class ChangePasswordViewModel(
    mCoroutineDispatchers: CoroutineDispatchers,
    private val userRepository: UserRepository
) : BaseViewModel(mCoroutineDispatchers) {

    /**
     * Every update below copies the current state, so flags a branch does not touch keep their
     * earlier values.
     */
    private val mutableState = MutableLiveData(ChangePasswordState())
    val state: LiveData<ChangePasswordState> = mutableState

    /**
     * Messages and Success go through this event stream, while field flags, loading and success
     * live in state.
     */
    val mutableEvents = SingleLiveEvent<ChangePasswordEvent>()
    val events: LiveData<ChangePasswordEvent> = mutableEvents

    /**
     * The raw inputs are kept outside the state object; Submit and isFormValid read them directly.
     */
    var originalPassword: String = ""
    var newPassword: String = ""
    var confirmPassword: String = ""

    private var isOriginalPasswordValid: Boolean = false
    private var isNewPasswordValid: Boolean = false
    private var isConfirmPasswordValid: Boolean = false

    fun onDispatch(action: ChangePasswordAction) {
        when (action) {
            is ChangePasswordAction.OriginalPassword -> {
                originalPassword = action.value
                // The range is inclusive, so 5 characters gives false, 6 and 16 give true, and 17
                // gives false.
                isOriginalPasswordValid = action.value.length in 6..16

                mutableState.setState {
                    copy(
                        isOriginalPasswordValid = this@ChangePasswordViewModel.isOriginalPasswordValid,
                        isFormValid = isFormValid(this@ChangePasswordViewModel)
                    )
                }
            }

            is ChangePasswordAction.NewPassword -> {
                newPassword = action.value
                // New and confirm validity depend on each other, so both are recomputed whenever
                // either one changes.
                updateValidity()
                AppLog.info("确定按钮的有效性 mIsOriginalPasswordValid: $isOriginalPasswordValid  mIsNewPasswordValid:$isNewPasswordValid  mIsComfiredPasswordValid:$isConfirmPasswordValid")

                mutableState.setState {
                    copy(
                        isNewPasswordValid = this@ChangePasswordViewModel.isNewPasswordValid,
                        isConfirmPasswordValid = this@ChangePasswordViewModel.isConfirmPasswordValid,
                        isFormValid = isFormValid(this@ChangePasswordViewModel)
                    )
                }
            }

            is ChangePasswordAction.ConfirmPassword -> {
                confirmPassword = action.value
                updateValidity()

                AppLog.info("确定按钮的有效性 mIsOriginalPasswordValid: $isOriginalPasswordValid  mIsNewPasswordValid:$isNewPasswordValid  mIsComfiredPasswordValid:$isConfirmPasswordValid")

                mutableState.setState {
                    copy(
                        isConfirmPasswordValid = this@ChangePasswordViewModel.isConfirmPasswordValid,
                        isFormValid = isFormValid(this@ChangePasswordViewModel)
                    )
                }
            }

            // Checks run in order, and the first failure posts its message and ends the coroutine
            // before the repository is called.
            ChangePasswordAction.Submit -> launchIo {
                //原密码长度校验
                if (!isOriginalPasswordValid) {
                    mutableEvents.postEvent(
                        ChangePasswordEvent.ShowMessage(
                            AppContextHolder.getContext()
                                .getString(R.string.register_PasswordLengthErrorReminder)
                        )
                    )
                    return@launchIo
                }

                // New and confirm are rechecked by length here because their stored flags also
                // encode whether the two match.
                if (newPassword.length !in 6..16) {
                    mutableEvents.postEvent(
                        ChangePasswordEvent.ShowMessage(
                            AppContextHolder.getContext()
                                .getString(R.string.register_PasswordLengthErrorReminder)
                        )
                    )
                    return@launchIo
                }

                if (confirmPassword.length !in 6..16) {
                    mutableEvents.postEvent(
                        ChangePasswordEvent.ShowMessage(
                            AppContextHolder.getContext()
                                .getString(R.string.register_PasswordLengthErrorReminder)
                        )
                    )
                    return@launchIo
                }

                // This check only runs after all three length checks pass, and it returns without
                // posting an event.
                if (newPassword != confirmPassword) {
                    return@launchIo
                }

                // isLoading is set before the repository call and cleared after it, whatever the
                // result.
                mutableState.postState {
                    copy(isLoading = true)
                }

                val result = userRepository.updatePassword(originalPassword, newPassword)

                AppLog.debug("修改密码结果 $result")

                mutableState.postState {
                    copy(isLoading = false)
                }

                // Success logs analytics and sets isSuccess; status -1 shows the resource message
                // for a wrong original password; any other failure shows the server's msg text.
                if (result.isSuccess()) {
                    launchUi {
                        Analytics.logEvent("edit_password", BundleBuilder(7).bundle as Bundle)

                        mutableEvents.postEvent(ChangePasswordEvent.Success)

                        mutableState.setState {
                            copy(isSuccess = result.isSuccess())
                        }
                    }
                } else if (result.status == -1) {
                    launchUi {
                        AppLog.error("修改密码失败")
                        mutableEvents.postEvent(
                            ChangePasswordEvent.ShowMessage(
                                AppContextHolder.getContext().resources
                                    .getString(R.string.changePassword_TheOriginalPasswordWasEnteredIncorrectlyPleaseCheck)
                            )
                        )
                    }
                } else {
                    launchUi {
                        AppLog.error("修改密码失败")
                        mutableEvents.postEvent(
                            ChangePasswordEvent.ShowMessage(result.msg ?: "")
                        )
                    }
                }
            }
        }
    }

    private fun updateValidity() {
        // Example: new "abcdef" and confirm "abcdef" make both flags true; confirm "abcdeg" makes
        // both false; an empty confirm makes both false, since length 0 is outside 6..16.
        if (confirmPassword.isNotEmpty()) {
            isNewPasswordValid = (newPassword == confirmPassword) && (confirmPassword.length) in 6..16
        } else {
            isNewPasswordValid = (confirmPassword.length) in 6..16
        }

        isConfirmPasswordValid = if (confirmPassword.isNotEmpty()) {
            newPassword == confirmPassword
        } else {
            false
        }
    }

    /**
     * Only emptiness is checked, not length or matching, so original "a" with matching new and
     * confirm of six characters still yields true here.
     */
    private fun isFormValid(model: ChangePasswordViewModel): Boolean {
        return model.originalPassword.isNotEmpty()
                && model.newPassword.isNotEmpty()
                && model.confirmPassword.isNotEmpty()
    }
}
