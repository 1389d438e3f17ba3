/*
 * Drives the dashboard's home screen with two stored recordings, the first tagged t1, and with
 * that tag both in HomeStatusLiveData and on the server. openHome starts RecordingService and
 * opens the dashboard from its notification. listed reads the names of the laid-out rows, with
 * pen-2 above pen-1. Tests tap views by id and then idle, so database work and server calls finish
 * before the repository or the views are checked. Some tests post events to the host (a conflict,
 * a pen transfer) or open a pen session to reach the screens that depend on them.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.R
import manager.signIn
import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager
import ai.albeto.android.albeto.anew.manager.sync.SyncData
import ai.albeto.android.albeto.anew.manager.sync.SyncType
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import standin.PenStandIn

/** The home screen: its recordings list, the drawer with its statistics and tags, a rename. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val host = AppHost()
    private val backend = BackendStandIn()

    @Before
    fun signIn() {
        signIn(backend)
        // pen-1 lasts 60 s and carries t1; pen-2 lasts 30 s and has no tag.
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(
            RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team meeting", isExisting = true, fileDuration = 60_000L, tagIdList = listOf("t1")),
            RecordFileEntity(filename = "pen-2", sessionId = 2, fileName = "Call with Bob", isExisting = true, fileDuration = 30_000L),
        ))
        // The drawer reads tags from here, so t1 shows before the server is asked.
        HomeStatusLiveData.setTagList(listOf(TagEntity("t1", "Work", "#FF1F7AE0")))
        // the user's tags on the server too (the dashboard fetches them as it resumes)
        backend.user("ann@example.org").tags["t1"] = com.google.gson.Gson().toJsonTree(TagEntity("t1", "Work", "#FF1F7AE0")).asJsonObject
    }

    @After
    fun close() {
        host.close()
        backend.stop()
    }

    private fun openHome() {
        host.startService("ai.albeto.android.albeto.anew.player.RecordingService")
        host.tapServiceNotification()
        host.idle(500)
    }

    private fun listed(): List<String> {
        val list = host.viewOf("rv_file") as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.file_name).text.toString() }
    }

    @Test
    fun homeListsTheRecordingsAndTheDrawerCountsThem() {
        openHome()
        assertEquals(listOf("Call with Bob", "Team meeting"), listed())
        host.tap("slide_bar_btn")
        host.idle(500)
        // Two recordings, and 60 000 ms + 30 000 ms = 90 s, shown as 00:01:30.
        assertEquals("0 days · 2 recordings · 00:01:30", (host.viewOf("drawer_stats") as TextView).text.toString())
    }

    @Test
    fun aDrawerTagFiltersTheList() {
        openHome()
        // The only drawer tag is Work (t1), so the list narrows to pen-1. filter_layout shows the
        // active filter until filter_close clears it.
        host.tap("tag_name")
        host.idle(500)
        assertEquals(listOf("Team meeting"), listed())
        assertEquals(View.VISIBLE, host.viewOf("filter_layout").visibility)
        host.tap("filter_close")
        host.idle(500)
        assertEquals(listOf("Call with Bob", "Team meeting"), listed())
    }

    @Test
    fun aDeletedTagLeavesTheRecordingsOtherTag() {
        // pen-1 now holds t1 and t2, and t2 also exists on the server, so removing t1 leaves the
        // recording one tag.
        RecordFilesRepository.INSTANCE.updateTagIdList(RecordFilesRepository.INSTANCE.getFileByKey("pen-1").single(), listOf("t1", "t2"))
        backend.user("ann@example.org").tags["t2"] = com.google.gson.Gson().toJsonTree(TagEntity("t2", "Home", "#FF12B76A")).asJsonObject
        openHome()
        // A long press on the first tag chip opens its prompt; the tv_cancel tap is the step after
        // which t1 is gone, as the assert shows.
        host.viewOf("tag_name").performLongClick()
        host.tap("tv_cancel")
        host.idle(1000)
        assertEquals(listOf("t2"), RecordFilesRepository.INSTANCE.getFileByKey("pen-1").single().tagIdList)
    }

    @Test
    fun theProfileTabShowsTheProfilePageAndTheFilesTabTheList() {
        openHome()
        host.tap("profile_btn_layout")
        host.idle(300)
        // Both pages stay in the view hierarchy, so isShown, not lookup, tells which one is on
        // screen.
        assertTrue(host.viewOf("user_info_layout").isShown)
        assertTrue(!host.viewOf("rv_file").isShown)
        host.tap("file_btn_layout")
        host.idle(300)
        assertTrue(!host.viewOf("user_info_layout").isShown)
        assertEquals(listOf("Call with Bob", "Team meeting"), listed())
        assertTrue(host.viewOf("rv_file").isShown)
    }

    /**
     * Builds the cloud's copy of pen-2 (session 2, same full name) with a given name and version
     * 3, to act as the other side of a sync conflict.
     */
    private fun cloudVersion(name: String) = FileBean.FileBody(
        id = "c2", filename = name, fullname = "pen-2.opus", file_md5 = "", keywords = listOf(), filesize = 0, filetype = "opus",
        version = 3, edit_time = 0, edit_from = "web", is_trash = false, start_time = 0, end_time = 0, duration = 30_000,
        timezone = 0, zonemins = 0, filetag_id_list = listOf(), serial_number = "", session_id = 2, scene = 1, channel = 1,
        trans_result = null, ai_content = null,
    )

    @Test
    fun theConflictSheetsChoicesKeepTheCloudVersionOrNothing() {
        openHome()
        val local = RecordFilesRepository.INSTANCE.getFileByKey("pen-2").single()
        // The pair is the cloud copy, then the local row; later_btn closes the sheet without
        // applying the cloud copy.
        host.post("ShowConflictCloudData", Pair(cloudVersion("Later name"), local))
        host.tap("later_btn")
        host.idle(500)
        assertEquals("Call with Bob", RecordFilesRepository.INSTANCE.getFileByKey("pen-2").single().fileName)
        // local was read before either choice; because later_btn changed nothing, it still matches
        // the stored row.
        host.post("ShowConflictCloudData", Pair(cloudVersion("Call (cloud)"), local))
        // cloud_version_btn writes the cloud copy's name into the local row.
        host.tap("cloud_version_btn")
        host.idle(500)
        assertEquals("Call (cloud)", RecordFilesRepository.INSTANCE.getFileByKey("pen-2").single().fileName)
    }

    @Test
    fun aRenameIsSavedAndListed() {
        openHome()
        // file_rename acts on the top row, pen-2, and opens a name dialog that tv_sure saves.
        host.tap("file_rename")
        host.type("et_text", "Call with Robert")
        host.tap("tv_sure")
        host.idle(500)
        assertEquals(listOf("Call with Robert", "Team meeting"), listed())
        assertEquals("Call with Robert", RecordFilesRepository.INSTANCE.getFileByKey("pen-2").single().fileName)
    }

    @Test
    fun aDeletedRecordingOnThePhoneGoesToTheTrash() {
        openHome()
        // A recording on the phone is soft-deleted: it leaves the list, but its row stays with
        // IN_TRASH.
        host.tap("file_delete")
        host.idle(500)
        assertEquals(listOf("Team meeting"), listed())
        assertEquals(DeleteState.IN_TRASH.value, RecordFilesRepository.INSTANCE.getFileByKey("pen-2").single().deleteState)
    }

    @Test
    fun aRecordingOnlyOnThePenIsDeletedThereAndGone() {
        // The pen holds one recording, session 3 with 800 bytes.
        val pen = PenStandIn("C0:FF:EE:00:00:07", "SN20240007", 5)
        pen.addRecording(3, ByteArray(800))
        try {
            host.openPenSession(pen, "bind-token-7")
            // Removes both rows from signIn, so pen-3 becomes the only row and the top one.
            RecordFilesRepository.INSTANCE.deleteRecordFiles(RecordFilesRepository.INSTANCE.loadNormalRecordFilesByUser())
            RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(RecordFileEntity(filename = "pen-3", sessionId = 3, fileName = "On the pen")))
            openHome()
            // pen-3 was built without isExisting = true, unlike signIn's rows. Here the delete
            // reaches the pen, which drops session 3, and the row ends GONE rather than IN_TRASH.
            host.tap("file_delete")
            host.idle(1000)
            assertEquals(listOf<String>(), listed())
            assertEquals(listOf<Long>(), pen.sessionIds())
            assertEquals(DeleteState.GONE.value, RecordFilesRepository.INSTANCE.getFileByKey("pen-3").single().deleteState)
        } finally {
            // Closing in finally keeps a failed assert from leaving the pen session open for the
            // next test.
            host.closePenSession()
        }
    }

    @Test
    fun thePensTransferShowsOnItsRowAndItsSheetCancelsIt() {
        openHome()
        // DeviceSyncManager keeps the queue and the count as shared state; the test fills them by
        // hand, as a pen transfer would.
        DeviceSyncManager.syncQueue.add(RecordFilesRepository.INSTANCE.getFileByKey("pen-2").single())
        DeviceSyncManager.syncCountLiveData.value = 1
        // A SYNCING event for pen-2 at 40 shows its progress on its row, which is the top one.
        host.post("DeviceSyncEvent", SyncData(SyncType.SYNCING, "pen-2", 12.5, 40))
        host.idle(300)
        val row = (host.viewOf("rv_file") as RecyclerView).getChildAt(0)
        assertEquals("Syncing 40%", row.findViewById<TextView>(R.id.file_info).text.toString())
        host.tap("wifi_btn")
        host.idle(300)
        // wifi_btn opens the transfer sheet, and cancel_btn there empties the queue and hides
        // sync_layout.
        host.tap("cancel_btn")
        host.idle(500)
        assertTrue(DeviceSyncManager.syncQueue.isEmpty())
        assertEquals(View.GONE, host.viewOf("sync_layout").visibility)
    }
}
