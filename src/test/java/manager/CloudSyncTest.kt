/*
 * Exercises the two-way sync of records between the local database and the backend. Each test
 * signs a user in with cloud sync on and creates WAV records in the repository. It then calls the
 * upload manager off the main thread while the main looper runs, and compares the local rows with
 * the backend's stored files and bytes. Changes go through edit, which stores them locally and
 * waits until the row is marked hasEdit, so the following checkCloudSync has something to push.
 * The backend is stopped after each test.
 */
package manager

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.manager.sync.CloudUploadManager
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import keys.KeyBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn
import java.io.File

/** Two-way cloud sync of records (CloudUploadManager, CloudDownloadManager) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    private val backend = BackendStandIn()
    /**
     * Read on each use because the manager's repository is nullable; the !! throws if it is still
     * unset.
     */
    private val files get() = CloudUploadManager.fileRepository!!

    @Before
    fun setUp() {
        signIn(backend)
        PreferencesUtil.getInstance().putBoolean("cloud_sync_switch", true)
    }

    @After
    fun tearDown() = backend.stop()

    /** Runs [block] off the main thread (the managers switch to Main) while the main looper runs. */
    private fun <T> io(block: suspend () -> T): T {
        // Runs on GlobalScope rather than blocking this thread, since a blocked test thread would
        // stop the main looper and the managers' switches to Main could never run.
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        // await idles the main looper between polls; the 20 s budget covers uploads and full
        // syncs.
        await(20_000) { if (job.isCompleted) true else null }
        // The job has already completed here, so this returns its value at once or rethrows the
        // block's exception.
        return runBlocking { job.await() }
    }

    private fun record(sessionId: Long): RecordFileEntity {
        val dir = ApplicationProvider.getApplicationContext<Context>().filesDir
        // The key is built from the pen name and session id, so each test uses its own session ids
        // to keep its records apart.
        val entity = RecordFileEntity(KeyBuilder.build("PEN1", sessionId), sessionId, "PEN1",
            fileDuration = 1000, fileName = "Memo $sessionId", isExisting = true)
        // One second of a 16 kHz tone at amplitude 8000, giving real audio bytes to compare with
        // what the backend stores.
        entity.filePath = wav(File(dir, "rec/$sessionId.wav"), 8000.0).path
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(entity), true)
        return entity
    }

    private fun stored(key: String) = RecordFilesRepository.INSTANCE.getFileByKey(key).firstOrNull()

    private fun cloud(id: String) = backend.user("ann@example.org").files[id]

    /** A change as the screens make it: stored at once, pushed by the next sync. */
    private fun edit(key: String, name: String? = null, deleteState: Int? = null) {
        val copy = stored(key)!!.makeNew()
        name?.let { copy.fileName = it; RecordFilesRepository.INSTANCE.updateFileName(copy, it) }
        CloudUploadManager.updateModifyFile(copy, name, deleteState = deleteState)
        // Waits for hasEdit so that the next sync sees the pending change.
        await(5000) { if (stored(key)!!.hasEdit) true else null }
    }

    @Test
    fun aRecordingGoesUpIsListedRenamedTrashedAndDeleted() {
        PreferencesUtil.getInstance().putBoolean("OPTIMIZE_ALBETO_APP_STORAGE", true)
        val entity = record(1_700_000_101L)
        assertTrue(io { CloudUploadManager.uploadFile(entity) })
        val id = stored(entity.key)!!.cloudId
        assertTrue(File(entity.filePath).readBytes().contentEquals(backend.user("ann@example.org").bytes[id]))
        val listed = io { files.getFileListById(listOf(id)) } as FileBean.GetFileListRsp
        assertEquals("Memo 1700000101", listed.data_file_list.single().filename)

        edit(entity.key, name = "Team meeting")
        io { CloudUploadManager.checkCloudSync() }
        assertEquals("Team meeting", cloud(id)!!.get("filename").asString)
        // The push also copies the cloud's new version number into the local row.
        assertEquals(cloud(id)!!.get("version").asLong, stored(entity.key)!!.version)

        edit(entity.key, deleteState = DeleteState.IN_TRASH.value)
        io { CloudUploadManager.checkCloudSync() }
        assertTrue(cloud(id)!!.get("is_trash").asBoolean)
        assertEquals(DeleteState.IN_TRASH.value, stored(entity.key)!!.deleteState)

        // The delete is done directly on the cloud, and the next sync must then remove the local
        // row as well.
        assertTrue(io { files.deleteFileListById(listOf(id)) }.isSuccess())
        io { CloudUploadManager.checkCloudSync() }
        assertEquals(null, cloud(id))
        assertEquals(null, stored(entity.key))
    }

    @Test
    fun anEditThatCouldNotBePushedStaysPending() {
        PreferencesUtil.getInstance().putBoolean("OPTIMIZE_ALBETO_APP_STORAGE", true)
        val entity = record(1_700_000_151L)
        assertTrue(io { CloudUploadManager.uploadFile(entity) })
        edit(entity.key, name = "Offline name")
        // the phone is offline when the edit is pushed
        backend.stop()
        // With the backend stopped the push fails, and the row must keep hasEdit so that the edit
        // is not lost.
        assertFalse(io { CloudUploadManager.uploadFile(stored(entity.key)!!) })
        assertTrue(stored(entity.key)!!.hasEdit)
    }

    @Test
    fun editsOnBothSidesAreAConflictLeftAloneAndACloudEditIsPulled() {
        PreferencesUtil.getInstance().putBoolean("OPTIMIZE_ALBETO_APP_STORAGE", true)
        val both = record(1_700_000_201L)
        val remote = record(1_700_000_202L)
        io { CloudUploadManager.uploadFile(both); CloudUploadManager.uploadFile(remote) }
        // Another phone renames both in the cloud; this phone renames one of them too.
        for (e in listOf(both, remote)) {
            val id = stored(e.key)!!.cloudId
            assertTrue(io { files.updateFile(id, "Cloud name", listOf(), null, listOf(), listOf(), "") }.isSuccess())
        }
        edit(both.key, name = "Phone name")
        io { CloudUploadManager.checkCloudSync() }
        // The row edited on both sides is left with version -1, keeps the phone's name, and the
        // cloud keeps its own name.
        assertEquals(-1L, stored(both.key)!!.version)
        assertEquals("Phone name", stored(both.key)!!.fileName)
        assertEquals("Cloud name", cloud(stored(both.key)!!.cloudId)!!.get("filename").asString)
        // The row edited only in the cloud takes the cloud's name and version.
        assertEquals("Cloud name", stored(remote.key)!!.fileName)
        assertEquals(cloud(stored(remote.key)!!.cloudId)!!.get("version").asLong, stored(remote.key)!!.version)
    }

    @Test
    fun aCloudOnlyFileIsDownloadedByteForByte() {
        // This is the only test that turns the storage option off, and the only one that expects
        // the audio to be downloaded.
        PreferencesUtil.getInstance().putBoolean("OPTIMIZE_ALBETO_APP_STORAGE", false)
        val entity = record(1_700_000_301L)
        io { CloudUploadManager.uploadFile(entity) }
        val bytes = File(entity.filePath).readBytes()
        // The record was made on another phone: here only the cloud has it.
        RecordFilesRepository.INSTANCE.deleteRecordFiles(listOf(stored(entity.key)!!))
        File(entity.filePath).delete()
        io { CloudUploadManager.checkCloudSync() }
        // Polls until the sync has re-created the row and marked it as existing.
        val saved = await(30_000) { stored(entity.key)?.takeIf { it.isExisting } }
        // The audio is saved at the opus path with its extension changed to .wav.
        assertEquals(entity.opusPath.replace(".opus", ".wav"), saved.filePath)
        assertTrue(File(saved.filePath).readBytes().contentEquals(bytes))
    }
}
