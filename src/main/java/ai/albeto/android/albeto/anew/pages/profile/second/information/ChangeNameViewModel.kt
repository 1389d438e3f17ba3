/*
 * Sends a new nickname to UserRepository and reports the result through the loading, success and
 * failure LiveData flags. The flags are set with postValue, so updateUserName can run on any
 * thread. The fragment keeps the text from before each edit in the name field.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.information

import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import analytics.Analytics
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bundle.BundleBuilder
import dispatchers.CoroutineDispatchers

class ChangeNameViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    private val userRepository: UserRepository
) : BaseViewModel(coroutineDispatchers) {

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _success = MutableLiveData(false)
    val success: LiveData<Boolean> = _success

    private val _failure = MutableLiveData(false)
    val failure: LiveData<Boolean> = _failure

    var name: String = ""

    suspend fun updateUserName(name: String) {
        _loading.postValue(true)
        val result = userRepository.updateUserInfo(nickname = name)
        // A response that arrives but carries a non-zero status sends the server message as a
        // toast through FlowEventBus and leaves the failure flag unset.
        if (result.isRspSuccess() && result.status != 0) {
            FlowEventBus.post("SHOW_TOAST_DashboardActivity", result.msg ?: "Network error")
            _loading.postValue(false)
            return
        }

        // Status 0 logs the edit_username event and marks success. Any other status lands here
        // only when isRspSuccess is false, which sets the failure flag.
        if (result.status == 0) {
            // track edit_username
            Analytics.firebaseAnalytics.logEvent("edit_username", BundleBuilder(7).bundle as Bundle)
            _success.postValue(true)
        } else if (!result.isRspSuccess()) {
            _failure.postValue(true)
        }
        _loading.postValue(false)
    }
}
