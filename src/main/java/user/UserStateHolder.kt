package user

import ai.albeto.android.albeto.anew.api.bean.UserBean
import androidx.lifecycle.MutableLiveData

/** The signed-in user as the server last sent it, for the screens that show it. */
object UserStateHolder {
    val user = MutableLiveData<UserBean.UserInfo?>()

    val state = MutableLiveData<UserBean.UserState?>()

    /** When the avatar last changed, so its image URL asks past any cached copy. */
    var avatarTime: Long = 0L
}
