/*
 * Checks that a RecorderDeviceListener added to RecorderManager hears a pen session's connect,
 * scene change, recording end and disconnect, in that order. The test builds a new pen SDK and
 * initialises the manager. It then opens a session with a PenStandIn and drives it by button
 * presses. Events are collected as strings, and each step waits until its string appears.
 */
package ai.albeto.android.albeto.util.manager

import host.AppHost
import java.util.concurrent.CopyOnWriteArrayList
import listener.RecorderDeviceListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PenStandIn

/** RecorderManager's listeners hear the pen's events, over the agent the device channel drives. */
@RunWith(RobolectricTestRunner::class)
class RecorderManagerTest {
    private val host = AppHost()
    /**
     * Copy-on-write because callbacks may arrive on another thread while the test reads the list.
     */
    private val heard = CopyOnWriteArrayList<String>()
    private val listener = object : RecorderDeviceListener {
        override fun onBleConnected() { heard.add("connected") }
        override fun onSceneChanged(scene: Int) { heard.add("scene $scene") }
        override fun onRecordingFinished(sessionId: Long) { heard.add("finished $sessionId") }
        override fun onDisconnected() { heard.add("disconnected") }
    }

    @After
    fun tearDown() {
        // RecorderManager is reached through getInstance, so the listener must be removed or it
        // would outlive this test.
        RecorderManager.getInstance().removeListener(listener)
        host.closePenSession()
    }

    /**
     * Polls for up to 5 s, idling the host 20 ms at a time, and fails with everything heard so
     * far.
     */
    private fun await(what: String) {
        val end = System.currentTimeMillis() + 5000
        while (!heard.contains(what) && System.currentTimeMillis() < end) host.idle(20)
        if (!heard.contains(what)) fail("not heard: $what in $heard")
    }

    @Test
    fun listenersHearThePensEvents() {
        // a cold start's SDK (earlier tests in this JVM made their own), as the app's start sets it up
        host.newPenSdk()
        RecorderManager.init()
        RecorderManager.getInstance().addListener(listener)

        val pen = PenStandIn("C0:FF:EE:00:00:05", "SN20240005", 5)
        pen.settings[16] = 2L
        assertTrue(host.openPenSession(pen, "bind-token-5"))
        await("connected")
        assertTrue(RecorderManager.getInstance().isBleConnected())

        pen.pressRecordButton()
        await("scene 2")
        assertTrue(RecorderManager.getInstance().isDeviceRecording())
        // The pen's current recording gives the session id that the finish callback must report.
        val sessionId = pen.current!!.sessionId
        pen.pressStopButton()
        await("finished $sessionId")
        assertFalse(RecorderManager.getInstance().isDeviceRecording())

        RecorderManager.getInstance().disconnectBle()
        await("disconnected")
        assertFalse(RecorderManager.getInstance().isBleConnected())
        // distinct() lets a callback repeat while still requiring this order of first appearances.
        assertEquals(listOf("connected", "scene 2", "finished $sessionId", "disconnected"), heard.distinct())
    }
}
