package ai.albeto.android.albeto.anew.pages.profile.second.information

import ai.albeto.android.albeto.NiceBuildApplication
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.landing.LandingActivity
import android.content.Intent
import androidx.lifecycle.Observer
import user.UserStateHolder

/**
 * Hears "sign_out" (posted when the log-out is confirmed): the session's keys go, the user's
 * state is cleared, and the app starts over at the landing page, where the user signs in again.
 * The recordings stay on the phone.
 */
object SignOutObserver : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        PreferencesUtil.getInstance().removeKeys(
            "refreshToken_key", "accessToken_key", "refreshToken_timestamp_key", "accessToken_timestamp_key",
            "username_key", "nickname_key", "email_key", "user_id_key"
        )
        UserStateHolder.user.value = null
        UserStateHolder.state.value = null
        val context = NiceBuildApplication.instance
        context.startActivity(
            Intent(context, LandingActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
