package profile

import ai.albeto.android.albeto.anew.api.bean.UserBean
import ai.albeto.android.albeto.anew.pages.profile.second.information.PersonalInformationFragment
import androidx.lifecycle.Observer

/** What the personal-information screen shows of a stream: 0 the user (nickname), 1 the view model's errors. */
class ProfileObserver(
    private val fragment: PersonalInformationFragment,
    private val stream: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (stream) {
            0 -> if (value is UserBean.UserInfo) fragment.binding.tvNickName.text = value.nickname
            1 -> if (value is ProfileUiEvent.ShowError) fragment.showToast(value.message)
        }
    }
}
