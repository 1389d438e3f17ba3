/*
 * Drives the change-password screen: the text watchers on the three password fields and the click
 * listeners send input to ChangePasswordViewModel, and observers of its state push results back
 * into the views. Each ChangePasswordState flag is observed separately and maps to one visible
 * effect: the loading indicator, the shared error hint, the confirm button's enabled state, or
 * leaving the screen on success. Several observers write the same error hint TextView, so
 * whichever of them runs last decides what it shows. All listeners and observers are wired in
 * onViewCreated, once the binding exists.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.changepwd

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.component.PasswordStateImageButton
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.viewModels
import ai.albeto.android.albeto.base.ui.BaseFragment
import changepassword.ChangePasswordClickListener
import changepassword.ChangePasswordState
import changepassword.PasswordToggleClickListener
import ai.albeto.android.albeto.databinding.FragmentChangePasswordBinding
import livedata.observeState
import logging.AppLog
import changepassword.ChangePasswordEventObserver
import androidx.navigation.fragment.NavHostFragment

class ChangePasswordFragment : BaseFragment<FragmentChangePasswordBinding>(FragmentChangePasswordBinding::inflate) {

    /**
     * Public so the watchers and listeners that receive this fragment can dispatch actions to it;
     * viewModels scopes it to the fragment.
     */
    val viewModel by viewModels<ChangePasswordViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.run {
            // The second argument selects the behaviour inside ChangePasswordClickListener: 0 here
            // for back, 1 below for the confirm button.
            back.setOnClickListener(ChangePasswordClickListener(this@ChangePasswordFragment, 0))//返回按钮
            etOrginalPassword.addTextChangedListener(OriginalPasswordWatcher(binding, this@ChangePasswordFragment))//输入原始密码
            etNewPassword.addTextChangedListener(NewPasswordWatcher(binding, this@ChangePasswordFragment))// 输入新密码
            etConfirmNewPassword.addTextChangedListener(ConfirmPasswordWatcher(binding, this@ChangePasswordFragment))// 重复输入新密码
            // Each toggle listener gets the binding and an index of 0, 1 or 2, in the same order
            // as the original, new and confirm fields.
            psibOriginalPassword.setOnClickListener(PasswordToggleClickListener(this@ChangePasswordFragment, binding, 0))// 隐藏显示原始密码
            psibNewPassword.setOnClickListener(PasswordToggleClickListener(this@ChangePasswordFragment, binding, 1))// 隐藏显示新密码
            psibConfirmNewPassword.setOnClickListener(PasswordToggleClickListener(this@ChangePasswordFragment, binding, 2))// 隐藏显示确认密码
            ctaConfirm.setOnClickListener(ChangePasswordClickListener(this@ChangePasswordFragment, 1))// 确定按钮
            viewModel.apply {
                state.observeState(this@ChangePasswordFragment, ChangePasswordState::isLoading) {
                    AppLog.info("loading $it")
                    if (it) showLoading() else hideLoading()
                }
                state.observeState(this@ChangePasswordFragment, ChangePasswordState::isOriginalPasswordValid) {
                    AppLog.debug("原始密码 是否有效 $it")
                    // An invalid original password makes the hint visible without setting any
                    // text, so it shows whatever message was last written to it.
                    if (it) hideErrorHint()
                    else fragmentBinding.tvErrorHint.visibility = View.VISIBLE
                }
                state.observeState(this@ChangePasswordFragment, ChangePasswordState::isNewPasswordValid) {
                    AppLog.debug("新密码是否有效 $it")
                    // The mismatch message appears only when both fields hold text; for example,
                    // new "abc" with an empty confirm field is reported invalid but still hides
                    // the hint.
                    if (!it) {
                        if (fragmentBinding.etNewPassword.text.toString().isNotEmpty() && fragmentBinding.etConfirmNewPassword.text.toString().isNotEmpty()) {
                            showError(getString(R.string.register_TwoTimesThePasswordInputDoesNotMatchPleaseCheck))
                            return@observeState
                        }
                    }
                    hideErrorHint()
                }
                state.observeState(this@ChangePasswordFragment, ChangePasswordState::isConfirmPasswordValid) {
                    AppLog.debug("重复新密码是否有效 $it")
                    // An empty confirm field never shows an error, and the check below compares
                    // the raw field text rather than the trimmed values the watchers dispatch.
                    if (it||fragmentBinding.etConfirmNewPassword.text.toString().isEmpty()) hideErrorHint()
                    else {
                        // Both entries match: no error to show
                        if (fragmentBinding.etNewPassword.text.toString() == fragmentBinding.etConfirmNewPassword.text.toString()) {
                            hideErrorHint()
                            return@observeState
                        }
                        showError(getString(R.string.register_TwoTimesThePasswordInputDoesNotMatchPleaseCheck))
                    }
                }
                state.observeState(this@ChangePasswordFragment, ChangePasswordState::isFormValid) {
                    AppLog.info("按钮状态 $it")
                    AppLog.info("确定按钮是否可点击 $it")
                    if (it) fragmentBinding.ctaConfirm.enable()
                    else fragmentBinding.ctaConfirm.disable()
                }
                state.observeState(this@ChangePasswordFragment, ChangePasswordState::isSuccess) {
                    AppLog.debug("忘记密码 $it")
                    if (it) {
                        // With inclusive set to false, this pops every destination above
                        // personalInformationFragment and leaves that screen on top, so a
                        // successful change returns the user there.
                        NavHostFragment.findNavController(this@ChangePasswordFragment)
                            .popBackStack(R.id.personalInformationFragment, false)
                    }
                }
                // One-off events go to ChangePasswordEventObserver, which is bound to the view
                // lifecycle so it stops once the view is destroyed.
                events.observe(viewLifecycleOwner, ChangePasswordEventObserver(this@ChangePasswordFragment))
            }
        }
    }

    companion object {
        /**
         * Declared as an extension in the companion so the observers can call it on this fragment;
         * GONE also frees the hint's space in the layout.
         */
        fun ChangePasswordFragment.hideErrorHint(): Unit {
            fragmentBinding.tvErrorHint.visibility = View.GONE
        }

    }


    fun showError(errorMsg: String) {
        AppLog.info("errorMsg $errorMsg")
        fragmentBinding.tvErrorHint.visibility = View.VISIBLE
        fragmentBinding.tvErrorHint.text = errorMsg
    }

    /**
     * Flips the button's state first, then reads the new state to pick a transformation: plain
     * text when showing, masked when hiding. Changing the transformation can move the cursor, so
     * the selection is put back at the end of the text.
     */
    fun togglePasswordVisibility(
        button: PasswordStateImageButton,
        editText: AppCompatEditText
    ): Unit {
        // 切换密码可见性的状态
        button.setShow(!button.showPassword)
        editText.transformationMethod =
            if (button.showPassword) HideReturnsTransformationMethod.getInstance()
            else PasswordTransformationMethod.getInstance()
        // 跳到输入的最后
        editText.getText()?.let { editText.setSelection(it.length) }
    }

    private val fragmentBinding: FragmentChangePasswordBinding
        get() = binding


}
