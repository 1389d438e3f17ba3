/*
 * Drives the dashboard's search, recycle bin and tag screens with a signed-in user and real
 * repository rows. Each test inserts rows through record, opens the dashboard with openDashboard,
 * moves to a screen and idles so that queries and server calls finish before listed reads the
 * list. signIn runs before each test, and close runs after it, shutting the host and then the
 * backend. RecordFilesRepository.INSTANCE and HomeStatusLiveData are reached statically, so what a
 * test checks after the UI acts is their shared contents.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.R
import manager.signIn
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import ai.albeto.android.albeto.dashboard.DashboardActivity
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import directions.TagEntityDirections
import home.HomeStatusLiveData
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn

/** The drawer's screens (search, recycle bin, add tag) in the dashboard, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DrawerScreensTest {
    private val host = AppHost()
    private val backend = BackendStandIn()

    @Before
    fun signIn() {
        signIn(backend)
    }

    @After
    fun close() {
        host.close()
        backend.stop()
    }

    /**
     * Builds a row keyed "pen-<sessionId>" that exists on the phone and lasts one minute.
     * deleteState defaults to NONE, and passing IN_TRASH puts the row in the recycle bin.
     */
    private fun record(name: String, sessionId: Long, deleteState: Int = DeleteState.NONE.value) =
        RecordFileEntity(filename = "pen-$sessionId", sessionId = sessionId, fileName = name, isExisting = true, fileDuration = 60_000L)
            .also { it.deleteState = deleteState }

    private fun openDashboard(): DashboardActivity {
        host.startService("ai.albeto.android.albeto.anew.player.RecordingService")
        // Tapping the service notification returns the activity it opened; the cast fails if
        // anything but the dashboard opens.
        return host.tapServiceNotification() as DashboardActivity
    }

    /**
     * Reads the names of the rows laid out in rv_file, in screen order; rows that are not laid out
     * are not counted.
     */
    private fun listed(): List<String> {
        val list = host.viewOf("rv_file") as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.file_name).text.toString() }
    }

    @Test
    fun searchFindsARecordingByItsNameAndKeepsTheTerm() {
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(record("Team meeting", 1), record("Call with Bob", 2)))
        openDashboard()
        host.navigate("searchFragment")
        host.type("et_text", "meeting")
        // The IME action submits the typed term, and the idle lets the search finish.
        host.ime("et_text")
        host.idle(500)
        assertEquals(listOf("Team meeting"), listed())
        // The submitted term is stored as search history.
        assertEquals(listOf("meeting"), HomeStatusLiveData.searchHistory.value)
    }

    @Test
    fun anEmptySearchMatchesEveryRecording() {
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(record("Team meeting", 1), record("Call with Bob", 2)))
        openDashboard()
        host.navigate("searchFragment")
        // Submits with nothing typed.
        host.ime("et_text")
        host.idle(500)
        // With an empty term both rows match, in the order every list here shows: session 2 above
        // session 1.
        assertEquals(listOf("Call with Bob", "Team meeting"), listed())
    }

    @Test
    fun theRecycleBinRestoresAFileAndCleanAllDeletesTheRest() {
        val inTrash = DeleteState.IN_TRASH.value
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(record("Old memo", 1, inTrash), record("Lecture", 2, inTrash)))
        openDashboard()
        host.navigate("trash")
        host.idle(500)
        assertEquals(listOf("Lecture", "Old memo"), listed())
        // The tap hits the top row, Lecture, which leaves the trash and returns to the normal
        // list.
        host.tap("file_recover")
        host.idle(500)
        assertEquals(listOf("Old memo"), listed())
        assertEquals(listOf("Lecture"), RecordFilesRepository.INSTANCE.loadNormalRecordFilesByUser().map { it.fileName })
        host.tap("clean")
        // clean asks for confirmation; delete_btn confirms it and removes every row still in the
        // trash.
        host.tap("delete_btn")
        host.idle(1000)
        assertTrue(RecordFilesRepository.INSTANCE.loadTrashRecordFilesByUser().isEmpty())
    }

    @Test
    fun aNewTagIsCreatedOnTheServerAndKept() {
        // Navigating with a TagEntity whose name and colour are empty opens the tag screen for a
        // new tag.
        val dashboard = openDashboard()
        (dashboard.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
            .navigate(TagEntityDirections(TagEntity(name = "", color = "")))
        host.idle(300)
        host.type("et_text", "Work")
        host.tap("ok_btn")
        host.idle(1000)
        val tag = HomeStatusLiveData.allTags().single()
        assertEquals("Work", tag.name)
        // The server holds exactly one tag for the user, under the same id the app keeps.
        assertEquals(setOf(tag.id), backend.user("ann@example.org").tags.keys)
    }
}
