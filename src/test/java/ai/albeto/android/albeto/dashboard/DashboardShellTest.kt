/*
 * Drives DashboardActivity through the AppHost harness, reaching it the way a user does: by
 * starting RecordingService and tapping its notification. Each test then posts keyed values with
 * host.post or taps views by id name. It checks the screen, the preferences, host.backend, Zendesk
 * or FirebaseAnalytics. Tests that need the cloud call signIn on host.backend first. The host is
 * closed after every test.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.dialog.RecordingModeSwitchDialog
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import ai.albeto.android.albeto.landing.guide.LoginActivity
import android.content.ClipboardManager
import android.content.Context
import ai.albeto.android.albeto.anew.api.bean.ReportInfoBean
import android.view.View
import com.google.gson.JsonObject
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.analytics.FirebaseAnalytics
import host.AppHost
import manager.await
import manager.signIn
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
    /**
     * JUnit builds a new instance for each test, so each test gets its own harness and no screen
     * state carries over.
     */
    private val host = AppHost()

    @After
    fun close() = host.close()

    /** As the user opens it: the recording notification's intent. */
    private fun openDashboard(): DashboardActivity {
        // a user past the first-run guide (the model's start posts it, and its dialog would cover the tips)
        PreferencesUtil.getInstance().putInt("USER_GUIDE_STEP", 1)
        // The service is started by class name so that its notification exists before it is
        // tapped.
        host.startService("ai.albeto.android.albeto.anew.player.RecordingService")
        return host.tapServiceNotification() as DashboardActivity
    }

    /**
     * The dashboard's primary navigation fragment must be a NavHostFragment, or this cast throws.
     */
    private fun DashboardActivity.navController() =
        (supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController

    @Test
    fun theRecordingNotificationOpensTheDashboardAtHome() {
        val dashboard = openDashboard()
        assertEquals(R.id.homeFragment, dashboard.navController().currentDestination!!.id)
    }

    @Test
    fun theModelKeepsTheCloudsBoundDevices() {
        signIn(host.backend)
        // The bound device is added on the backend before the dashboard opens, so the model's
        // start fetches it.
        host.backend.user("ann@example.org").devices["SN20240012"] = JsonObject().apply { addProperty("sn", "SN20240012") }
        openDashboard()
        // takeIf turns "not there yet" into null, which keeps await polling for up to 5 s.
        await(5000) { PreferencesUtil.getInstance().getString("cloud_bound_devices_key").takeIf { it.contains("SN20240012") } }
    }

    @Test
    fun noBoundDeviceDropsTheKeptList() {
        signIn(host.backend)
        // A stale list is written first so the test can watch the dashboard clear it when the
        // backend has no bound device.
        PreferencesUtil.getInstance().putString("cloud_bound_devices_key", "[{\"sn\":\"SN0\"}]")
        openDashboard()
        // The condition is wrapped as true.takeIf so that await sees null until the stored string
        // is empty.
        await(5000) { true.takeIf { PreferencesUtil.getInstance().getString("cloud_bound_devices_key").isEmpty() } }
    }

    @Test
    fun uploadInfoReachesTheBackend() {
        signIn(host.backend)
        openDashboard()
        host.post("UPLOAD_INFO", ReportInfoBean.ShareInfo(ReportInfoBean.copy_summary, "c1", "k1"))
        // Reports are read under the backend's lock because the backend's own thread fills them.
        await(5000) { synchronized(host.backend) { host.backend.reports.firstOrNull { it.contains("copy_summary") } } }
    }

    @Test
    fun loadingOverlayFollowsItsKey() {
        val overlay = openDashboard().binding.loadingOverlay
        // The key with the activity's name as a suffix toggles the overlay both ways.
        host.post("SHOW_LOADING_DashboardActivity", true)
        assertEquals(View.VISIBLE, overlay.visibility)
        host.post("SHOW_LOADING_DashboardActivity", false)
        assertEquals(View.GONE, overlay.visibility)
        // The key without a suffix shows the overlay as well.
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
        // Removing the flag lets the tip show at the start of the test.
        PreferencesUtil.getInstance().remove("DONT_SHOW_RECORDING_MODE_SWITCH_TIP")
        openDashboard()
        host.post("SHOW_RECORD_TIP", "")
        assertTrue(host.showingDialog() is RecordingModeSwitchDialog)
        host.tap("tv_close")
        host.post("SHOW_RECORD_TIP", "")
        // Closing without the tick stores nothing, so the next post shows the dialog again.
        assertTrue("closed unticked: shown again", host.showingDialog() is RecordingModeSwitchDialog)
        host.tap("check_text")
        host.tap("tv_close")
        // Ticking check_text and then closing is what writes the flag.
        assertTrue(PreferencesUtil.getInstance().getBoolean("DONT_SHOW_RECORDING_MODE_SWITCH_TIP"))
        host.post("SHOW_RECORD_TIP", "")
        // Once the flag is set, posting the key shows no dialog at all.
        assertNull(host.showingDialog())
    }

    @Test
    fun deviceRecordTipByType() {
        val dashboard = openDashboard()
        // Type 0 shows no dialog; type 1 shows the insufficient-space tip, which mb_complete
        // closes.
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
        // Opening the help center both tags the conversation with the app version and logs
        // view_help_center.
        assertTrue(Zendesk.instance.messaging.conversationTags.any { it.startsWith("app_version:") })
        assertTrue(FirebaseAnalytics.getInstance(dashboard).loggedEvents.any { it.first == "view_help_center" })

        val shown = Zendesk.instance.messaging.conversationsShown
        // Tapping bg_layout opens exactly one more Zendesk conversation.
        host.tap("bg_layout")
        assertEquals(shown + 1, Zendesk.instance.messaging.conversationsShown)

        // A long press on customer_layout copies the support address to the clipboard.
        dashboard.findViewById<View>(R.id.customer_layout).performLongClick()
        val clip = (dashboard.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("support@help.example", clip.getItemAt(0).text.toString())

        // faq opens the web view page titled Help_Center, and back returns to the help center.
        host.tap("faq")
        val controller = dashboard.navController()
        assertEquals(R.id.webViewFragment, controller.currentDestination!!.id)
        assertEquals(dashboard.getString(R.string.Help_Center), dashboard.findViewById<android.widget.TextView>(R.id.title).text.toString())
        host.tap("back")
        assertEquals(R.id.helpCenterFragment, controller.currentDestination!!.id)
    }

    @Test
    fun landingGuideLeadsToSignIn() {
        // LandingActivity is started by class name, apart from the notification path.
        host.start(android.content.Intent().setClassName(host.app, "ai.albeto.android.albeto.landing.LandingActivity"))
        host.tap("mb_guide")
        val next = shadowOf(host.app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The login screen is asked to open as a bottom sheet.
        assertTrue(next.getBooleanExtra(LoginActivity.EXTRA_BOTTOM_SHEET, false))
    }
}
