/*
 * Loads the current user once, in the background, when the view model is created. On success it
 * saves the nickname to preferences and copies the email into the UI state; otherwise it emits a
 * one-shot error event. Avatar updates turn the loading flag on and off around the repository call
 * and log an analytics event whether or not the update worked.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.information

import ai.albeto.android.albeto.anew.api.bean.UserBean
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import profile.ProfileUiEvent
import profile.ProfileUiState
import analytics.Analytics
import logging.AppLog
import dispatchers.CoroutineDispatchers
import livedata.SingleLiveEvent
import livedata.postState
import livedata.postEvent
import livedata.setState

class PersonalInformationViewModel constructor(
    coroutineDispatchers: CoroutineDispatchers,
    private val userRepository: UserRepository
) : BaseViewModel(coroutineDispatchers) {

    private val mutableState: MutableLiveData<ProfileUiState> =
        MutableLiveData<ProfileUiState>(ProfileUiState())
    val state: LiveData<ProfileUiState> = mutableState

    private val mutableEvent: SingleLiveEvent<ProfileUiEvent> = SingleLiveEvent()
    val event: LiveData<ProfileUiEvent> = mutableEvent

    /**
     * Goes through launchUi so updateAvatar can call it from inside its IO coroutine.
     */
    private fun setLoading(isLoading: Boolean) {
        launchUi {
            mutableState.setState {
                copy(
                    isLoading = isLoading
                )
            }
        }
    }

    init {
        launchIo {
            val responseUser = userRepository.getUser()
            AppLog.info("用户信息 $responseUser")
            // The type check smart-casts responseUser, which makes data_user reachable.
            if (responseUser.isSuccess() && responseUser is UserBean.GetUserRsp) {
                val userData = responseUser.data_user
                PreferencesUtil.getInstance().putString("nickname_key", userData.nickname)
                mutableState.postState {
                    copy(
                        email = userData.email
                    )
                }
            } else {
                AppLog.e("获取用户信息失败")
                // A null message is sent as an empty string.
                mutableEvent.postEvent(ProfileUiEvent.ShowError(responseUser.msg ?: ""))
            }
        }
    }


    /** 更新头像
     *
     */
    fun updateAvatar(avatar: String) {
        launchIo {
            setLoading(true)
            val resp = userRepository.updateAvatar(avatar)
            if (resp.isRspSuccess()) {
                // A successful response can still carry a nonzero status, and only that case posts
                // a toast. It falls back to "Network error" when msg is null.
                if (resp.status != 0) {
                    FlowEventBus.post("SHOW_TOAST_DashboardActivity", resp.msg ?: "Network error")
                }
            }
            Analytics.logEvent("edit_profilepicture", Bundle())
            setLoading(false)
        }
    }
}
