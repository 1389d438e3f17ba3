/*
 * Records on a PenStandIn through the app. open signs in, opens a pen session, opens the dashboard
 * and taps record_btn, then waits until the pen reports a current session. Later record_btn taps
 * toggle pause and resume, and tv_save or tv_delete ends the take. Every block passed to await
 * idles the host and returns null until its condition holds, and the value await returns is used
 * as the thing waited for. close clears the rows, then closes the host, the pen session and the
 * backend in that order.
 */
package ai.albeto.android.albeto.anew.pages.recording

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.components.RecordWaveLineView
import android.view.View
import android.widget.TextView
import host.AppHost
import manager.await
import manager.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn
import standin.PenStandIn

/** A recording made on the pen stand-in from the home screen's record button: paused, resumed, saved or deleted. */
@RunWith(RobolectricTestRunner::class)
class RecordingScreenTest {
    private val host = AppHost()
    private val backend = BackendStandIn()
    private val pen = PenStandIn("C0:FF:EE:00:00:08", "SN20240008", 5)

    @Before
    fun open() {
        signIn(backend)
        // Recording needs the pen session, so a failed open stops the test here.
        assertTrue(host.openPenSession(pen, "bind-token-8"))
        host.startService("ai.albeto.android.albeto.anew.player.RecordingService")
        host.tapServiceNotification()
        host.idle(500)
        host.tap("record_btn")
        // The block yields null until the pen has a current session, so each test starts
        // mid-recording.
        await(5000) { host.idle(100); pen.current }
        host.idle(500)
    }

    @After
    fun close() {
        // the records made here would stay in the user's list for the tests after
        RecordFilesRepository.INSTANCE.deleteRecordFiles(RecordFilesRepository.INSTANCE.loadNormalRecordFilesByUser())
        host.close()
        host.closePenSession()
        backend.stop()
    }

    @Test
    fun aRecordingPausedResumedAndSavedIsListed() {
        assertEquals(View.VISIBLE, host.viewOf("state_layout").visibility)
        // The first tap pauses: tv_save appears, and the timer stops, as two readings 1200 ms
        // apart agree.
        host.tap("record_btn")
        host.idle(500)
        assertEquals(View.VISIBLE, host.viewOf("tv_save").visibility)
        val paused = (host.viewOf("tv_recording_time") as TextView).text.toString()
        host.idle(1200)
        assertEquals(paused, (host.viewOf("tv_recording_time") as TextView).text.toString())
        // A second tap resumes, so the timer moves again.
        host.tap("record_btn")
        host.idle(1200)
        assertNotEquals(paused, (host.viewOf("tv_recording_time") as TextView).text.toString())
        host.tap("record_btn")
        host.idle(300)
        // Read before saving, so the saved row can be found by its session.
        val session = pen.current.sessionId
        host.tap("tv_save")
        // The row shows up among the normal records some time after the tap, so it is polled for.
        val saved = await(5000) { host.idle(100); RecordFilesRepository.INSTANCE.loadNormalRecordFilesByUser().firstOrNull { it.sessionId == session } }
        host.tap("back")
        host.idle(500)
        val list = host.viewOf("rv_file") as androidx.recyclerview.widget.RecyclerView
        assertTrue((0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.file_name).text == saved.fileName })
    }

    @Test
    fun aDeletedRecordingLeavesThePenAndIsNotListed() {
        // Pauses first; tv_delete is used from the paused state.
        host.tap("record_btn")
        host.idle(500)
        val session = pen.current.sessionId
        host.tap("tv_delete")
        // takeIf turns false into null, so await keeps waiting until the pen has no sessions left.
        await(5000) { host.idle(100); pen.sessionIds().isEmpty().takeIf { it } }
        host.idle(500)
        assertTrue(RecordFilesRepository.INSTANCE.loadNormalRecordFilesByUser().none { it.sessionId == session })
    }

    @Test
    fun theDeviceButtonOpensTheRecorderSettingsWhoseSwitchTurnsThePensLightOn() {
        pen.ledOn = false
        host.tap("device_btn")
        host.idle(500)
        host.tap("light_switch")
        // The switch reaches the pen asynchronously; the wait ends once ledOn turns true.
        await(5000) { host.idle(100); pen.ledOn.takeIf { it } }
    }

    @Test
    fun aScreenOpenedAgainDrawsTheLatestDecibelsUpToTheNewest() {
        // Leaves the recording screen, so reopening builds it anew from dbHistory.
        host.current!!.onBackPressed()
        host.idle(500)
        // 250 readings, 0.0 to 249.0, are added before the screen opens again.
        RecordingViewModel.dbHistory.addAll((0 until 250).map { it.toDouble() })
        host.tap("record_btn")
        host.idle(500)
        val wave = host.viewOf("pwl_amplitude_record") as RecordWaveLineView
        assertTrue(wave.amplitudes.contains(249.0))
        // With 249.0 present and 49.0 absent, the view keeps a tail that ends at the newest value
        // and, if the tail is contiguous, holds at most 200 readings.
        assertTrue(!wave.amplitudes.contains(49.0))
    }
}
