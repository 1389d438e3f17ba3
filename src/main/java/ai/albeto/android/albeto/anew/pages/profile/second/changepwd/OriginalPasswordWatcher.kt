/*
 * Sends each edit of the original-password field to the view model and hides that field's
 * visibility toggle while the field is blank.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.changepwd

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import changepassword.ChangePasswordAction
import ai.albeto.android.albeto.databinding.FragmentChangePasswordBinding

class OriginalPasswordWatcher(
    private val binding: FragmentChangePasswordBinding,
    private val fragment: ChangePasswordFragment
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Runs on every edit: text made only of spaces trims to empty and hides the toggle.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        // s가 null이 아닌 경우에만 trim() 호출
        val trimmedContent = s?.trim()?.toString() ?: ""

        // 내용이 빈 문자열인지에 따라 visibility 설정
        binding.psibOriginalPassword.visibility = if (trimmedContent.isEmpty()) View.GONE else View.VISIBLE


        // The trimmed text is dispatched, so "ab " arrives as "ab".
        fragment.viewModel.onDispatch(ChangePasswordAction.OriginalPassword(trimmedContent))
    }
}
