package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.dialog.RecordingModeSwitchDialog
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import ai.albeto.android.albeto.landing.guide.LoginActivity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.analytics.FirebaseAnalytics
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import zendesk.android.Zendesk

@RunWith(RobolectricTestRunner::class)
class DashboardShellTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    /** As the user opens it: the recording notification's intent. */
    private fun openDashboard(): DashboardActivity {
        host.startService("ai.albeto.android.albeto.anew.player.RecordingService")
        return host.tapServiceNotification() as DashboardActivity
    }

    private fun DashboardActivity.navController() =
        (supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController

    @Test
    fun theRecordingNotificationOpensTheDashboardAtHome() {
        val dashboard = openDashboard()
        assertEquals(R.id.homeFragment, dashboard.navController().currentDestination!!.id)
    }

    @Test
    fun loadingOverlayFollowsItsKey() {
        val overlay = openDashboard().binding.loadingOverlay
        host.post("SHOW_LOADING_DashboardActivity", true)
        assertEquals(View.VISIBLE, overlay.visibility)
        host.post("SHOW_LOADING_DashboardActivity", false)
        assertEquals(View.GONE, overlay.visibility)
        host.post("SHOW_LOADING", true)
        assertEquals(View.VISIBLE, overlay.visibility)
    }

    @Test
    fun toastKeyShowsItsText() {
        openDashboard()
        host.post("SHOW_TOAST_DashboardActivity", "Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recordTipShowsUntilDontShowAgainIsTicked() {
        PreferencesUtil.getInstance().remove("DONT_SHOW_RECORDING_MODE_SWITCH_TIP")
        openDashboard()
        host.post("SHOW_RECORD_TIP", "")
        assertTrue(host.showingDialog() is RecordingModeSwitchDialog)
        host.tap("tv_close")
        host.post("SHOW_RECORD_TIP", "")
        assertTrue("closed unticked: shown again", host.showingDialog() is RecordingModeSwitchDialog)
        host.tap("check_text")
        host.tap("tv_close")
        assertTrue(PreferencesUtil.getInstance().getBoolean("DONT_SHOW_RECORDING_MODE_SWITCH_TIP"))
        host.post("SHOW_RECORD_TIP", "")
        assertNull(host.showingDialog())
    }

    @Test
    fun deviceRecordTipByType() {
        val dashboard = openDashboard()
        host.post("SHOW_DEVICE_RECORD_TIP_DashboardActivity", 0)
        assertNull(host.showingDialog())
        host.post("SHOW_DEVICE_RECORD_TIP_DashboardActivity", 1)
        val tip = host.showingDialog() as TipsButtonDialog
        assertEquals(dashboard.getString(R.string.myDevice_DigitalRecorderThereIsInsufficientSpaceOnDisk), tip.binding.tvTitle.text.toString())
        host.tap("mb_complete")
        assertNull(host.showingDialog())
    }

    @Test
    fun helpCenterTagsTheConversationAndOpensItsPages() {
        val dashboard = openDashboard()
        host.navigate("helpCenterFragment")
        assertTrue(Zendesk.instance.messaging.conversationTags.any { it.startsWith("app_version:") })
        assertTrue(FirebaseAnalytics.getInstance(dashboard).loggedEvents.any { it.first == "view_help_center" })

        val shown = Zendesk.instance.messaging.conversationsShown
        host.tap("bg_layout")
        assertEquals(shown + 1, Zendesk.instance.messaging.conversationsShown)

        dashboard.findViewById<View>(R.id.customer_layout).performLongClick()
        val clip = (dashboard.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("support@help.example", clip.getItemAt(0).text.toString())

        host.tap("faq")
        val controller = dashboard.navController()
        assertEquals(R.id.webViewFragment, controller.currentDestination!!.id)
        assertEquals(dashboard.getString(R.string.Help_Center), dashboard.findViewById<android.widget.TextView>(R.id.title).text.toString())
        host.tap("back")
        assertEquals(R.id.helpCenterFragment, controller.currentDestination!!.id)
    }

    @Test
    fun landingGuideLeadsToSignIn() {
        host.start(android.content.Intent().setClassName(host.app, "ai.albeto.android.albeto.landing.LandingActivity"))
        host.tap("mb_guide")
        val next = shadowOf(host.app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(LoginActivity.EXTRA_BOTTOM_SHEET, false))
    }
}
