/*
 * Opens the mic gain, auto power-off and VCS screens over a pen session behind the licence check,
 * and checks that a choice made there lands in a pen.settings slot and is marked on screen. await
 * re-checks its condition once more after 5 s, so a condition still false fails the test.
 */
package device

import android.view.View
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PenStandIn

/** The device settings screens against the pen stand-in (a session behind the refused licence check). */
@RunWith(RobolectricTestRunner::class)
class DeviceSettingsTest {
    private val host = AppHost()
    private val pen = PenStandIn("C0:FF:EE:00:00:16", "SN20240016", 5)

    /**
     * The SDK is made new before the session opens, and the service's notification is tapped so
     * that an activity is current for navigate.
     */
    @Before
    fun openSession() {
        host.newPenSdk()
        assertTrue(host.openPenSession(pen, "bind-token-16"))
        host.startService("ai.albeto.android.albeto.anew.player.RecordingService")
        host.tapServiceNotification()
    }

    @After
    fun tearDown() {
        host.close()
        host.closePenSession()
    }

    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!what() && System.currentTimeMillis() < end) host.idle(20)
        assertTrue(what())
    }

    private fun shown(id: String) = host.viewOf(id).visibility == View.VISIBLE

    @Test
    fun micGainIsSentOnLeavingAndShownOnReturn() {
        host.navigate("micGainFragment")
        host.type("gain_num", "45")
        host.tap("min_btn")
        // Leaving the screen sends the value; the pen ends with 29 rather than the typed 45, and
        // the screen shows 29 when it is opened again.
        host.current!!.onBackPressed()
        await { pen.settings[20] == 29L }
        host.navigate("micGainFragment")
        assertEquals("29", (host.viewOf("gain_num") as android.widget.EditText).text.toString())
    }

    @Test
    fun autoPowerOffIsReadAndWritten() {
        // Slot 23 holds 4 before the screen opens, which marks the one-hour row; tapping the
        // 15-minute row writes 2 and moves the mark.
        pen.settings[23] = 4L
        host.navigate("autoPowerOffFragment")
        await { shown("hour1_choosed") }
        host.tap("min15_layout")
        await { pen.settings[23] == 2L && shown("min15_choosed") && !shown("hour1_choosed") }
    }

    @Test
    fun vcsMarksTheGainThePenTook() {
        host.navigate("vcsFragment")
        await { shown("low_choosed") && !shown("medium_choosed") }
        host.tap("high_layout")
        await { pen.settings[19] == 2L && shown("high_choosed") && !shown("low_choosed") }
    }
}
