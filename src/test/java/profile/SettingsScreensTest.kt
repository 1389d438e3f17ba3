/*
 * Builds three screens with Robolectric and checks them through their views and preferences. The
 * About page must show its version label and open WebViewActivity with the terms address in the
 * "url" extra. The transcription switch, hosted in a bare FragmentActivity, must turn on and store
 * "local_transcription_switch". The debug page's editor switch must store 2 under
 * "DEFAULT_EDITOR_TYPE", and its sound tuning is expected in LibSoundPlus once the activity has
 * been destroyed.
 */
package profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.profile.AboutUsActivity
import ai.albeto.android.albeto.anew.pages.profile.second.DebugActivity
import ai.albeto.android.albeto.anew.pages.profile.second.TranscriptionServiceFragment
import ai.albeto.android.albeto.anew.pages.profile.second.WebViewActivity
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.AlbetoSwitchButton
import ai.albeto.android.albeto.soundplus.LibSoundPlus
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The About page and the local-transcription switch. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @Test
    fun aboutShowsTheVersionAndOpensTheUserAgreement() {
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("v1.4.9", activity.findViewById<TextView>(R.id.version_number).text.toString())
        activity.findViewById<TextView>(R.id.user_agreement).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
        assertEquals("https://albeto.ai/terms-of-use", opened.getStringExtra("url"))
    }

    @Test
    fun theLocalTranscriptionSwitchKeepsItsSetting() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, TranscriptionServiceFragment()).commitNow()
        val switch = activity.findViewById<AlbetoSwitchButton>(R.id.local_transcription)
        // One click is expected to turn the switch on. The preference is read straight afterwards,
        // with no looper pass, so the write must happen during the click.
        switch.performClick()
        assertTrue(switch.switchState)
        assertTrue(PreferencesUtil.getInstance().getBoolean("local_transcription_switch"))
    }

    @Test
    fun theDebugPageHandsItsSoundPlusTuningOverWhenItCloses() {
        val controller = Robolectric.buildActivity(DebugActivity::class.java).setup()
        val activity = controller.get()
        // the page's first field sets the AGC gain, the second the noise floor (as the code pairs them)
        activity.findViewById<TextView>(R.id.noise_floor_num).text = "25"
        activity.findViewById<TextView>(R.id.agc_max_gain).text = "not a number"
        activity.findViewById<AlbetoSwitchButton>(R.id.use_milkdown_editor).performClick()
        assertEquals(2, PreferencesUtil.getInstance().getInt("DEFAULT_EDITOR_TYPE"))
        // The tuning is checked only after the full close, because closing is when the page is
        // expected to hand it over.
        controller.pause().stop().destroy()
        assertEquals(25, LibSoundPlus.agcMaxGain)
        // The unparseable gain text must not throw; the noise floor is expected to end at this
        // fixed value rather than at one read from a field.
        assertEquals(5.656f, LibSoundPlus.noiseFloor)
    }
}
