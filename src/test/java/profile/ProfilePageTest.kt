package profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.flutter.FlutterCloudSyncFragment
import ai.albeto.android.albeto.anew.pages.profile.CloudSyncActivity
import ai.albeto.android.albeto.anew.pages.profile.PersonalCenterFragment
import ai.albeto.android.albeto.anew.pages.profile.UserProfileActivity
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.landing.LandingActivity
import ai.albeto.android.albeto.onboarding.cancellationAccounts.CancellationAccountsFragment
import ai.albeto.android.albeto.util.manager.RecorderManager
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import manager.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.BackendStandIn

/** The profile page, the log-out and the account cancellation, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfilePageTest {
    private val backend = BackendStandIn()
    private val user = "ann@example.org"

    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun signIn() {
        signIn(backend, password = "secret1")
        PreferencesUtil.getInstance().putString("email_key", user)
        // the pen facade, as the app's start sets it up (its startup task runs in the background)
        RecorderManager.init()
    }

    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        backend.stop()
    }

    private fun <A : Activity> open(cls: Class<A>): A = Robolectric.buildActivity(cls).setup().also { screens += it }.get()

    private fun show(fragment: Fragment): Activity {
        val activity = open(FragmentActivity::class.java)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theProfilePageShowsTheUserWithoutMembershipAndOpensCloudSync() {
        val activity = show(PersonalCenterFragment())
        awaitMain { activity.text(R.id.user_name) == user }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.not_member_view).visibility)
        assertEquals("Upgrade to pro", activity.text(R.id.member_profile_text))
        activity.findViewById<View>(R.id.cloud_sync).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CloudSyncActivity::class.java.name, opened.component!!.className)
        assertEquals(FlutterCloudSyncFragment::class.java.name, opened.getStringExtra("fragment"))
    }

    @Test
    fun theVersionCheckSaysNoUpdateWhenTheServerOffersNone() {
        val activity = show(PersonalCenterFragment())
        activity.findViewById<View>(R.id.version_number).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("No update available", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun aConfirmedLogOutEndsTheSessionAndOpensTheLanding() {
        val activity = open(UserProfileActivity::class.java)
        activity.findViewById<View>(R.id.mb_login_out).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        awaitMain { PreferencesUtil.getInstance().getString("accessToken_key").isEmpty() }
        val app = RuntimeEnvironment.getApplication()
        assertEquals(LandingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** Ticks the risks, passes the bound-pens check, picks a reason, and gives the password. */
    private fun cancel(password: String): Activity {
        val activity = show(CancellationAccountsFragment())
        activity.findViewById<View>(R.id.cta_cancellation_accounts_selected).performClick()
        activity.findViewById<View>(R.id.cta_preparation_cancellation_accounts).performClick()
        awaitMain { activity.findViewById<View>(R.id.group_submit_reasons).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.reason2_choose).performClick()
        activity.findViewById<View>(R.id.submit_reasons_btn).performClick()
        assertEquals(user, activity.text(R.id.tv_email))
        activity.findViewById<TextView>(R.id.et_password).text = password
        activity.findViewById<View>(R.id.cta_cancellation_accounts).performClick()
        return activity
    }

    @Test
    fun theAccountIsCancelledInFourSteps() {
        val activity = cancel("secret1")
        awaitMain { activity.findViewById<View>(R.id.group_cancellation_accounts_success).visibility == View.VISIBLE }
        assertNull(backend.user(user))
        assertTrue(backend.reports.single().contains("Have better tools"))
        assertEquals("", PreferencesUtil.getInstance().getString("accessToken_key"))
    }

    @Test
    fun aWrongPasswordKeepsTheAccount() {
        cancel("wrong99")
        awaitMain { ShadowToast.getTextOfLatestToast() == "Incorrect password" }
        assertNotNull(backend.user(user))
        assertEquals(user, PreferencesUtil.getInstance().getString("email_key"))
    }

    @Test
    fun aPenStillBoundInTheCloudHoldsTheCancellationAtItsFirstStep() {
        backend.user(user).devices["SN1"] = JsonObject().apply { addProperty("sn", "SN1") }
        val activity = show(CancellationAccountsFragment())
        activity.findViewById<View>(R.id.cta_cancellation_accounts_selected).performClick()
        activity.findViewById<View>(R.id.cta_preparation_cancellation_accounts).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.group_preparation_cancellation_accounts).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.group_submit_reasons).visibility)
    }
}
