/*
 * Logout callback: invoking it stops all audio playback, resets the home filter map to empty, logs
 * a logout analytics event and posts true on the sign_out bus.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.information

import ai.albeto.android.albeto.anew.player.PlayAudioManager
import analytics.Analytics
import com.jeremyliao.liveeventbus.LiveEventBus
import bundle.BundleBuilder
import home.HomeStatusLiveData

class PersonalInformationLogoutAction(private val fragment: PersonalInformationFragment) : Function0<Unit> {
    override fun invoke() {
        //清空所有播放
        PlayAudioManager.stop(true)
        HomeStatusLiveData.filterLiveData.value = mutableMapOf()

        Analytics.firebaseAnalytics.logEvent("logout", BundleBuilder().bundle)
        LiveEventBus.get<Boolean>("sign_out").post(true)
    }
}
