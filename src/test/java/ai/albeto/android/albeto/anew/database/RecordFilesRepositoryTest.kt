/*
 * Robolectric tests of the record-file and transcription-task repositories, run against their
 * shared INSTANCE singletons. The first test follows one record through insert, column updates,
 * search, a cloud re-insert, the trash and deletion. Along the way it switches the username_key
 * preference to show that the queries are scoped to the current user. The second test shows that
 * inserting a transcription task for a key replaces the earlier task.
 */
package ai.albeto.android.albeto.anew.database

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionDataRepository
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionStateData
import ai.albeto.android.albeto.common.util.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordFilesRepositoryTest {
    private val repo = RecordFilesRepository.INSTANCE

    @Test
    fun aRecordingIsTheUsersAndMovesFromTheListToTheTrash() {
        // Rows follow the user named in username_key, so it is set before the insert.
        PreferencesUtil.getInstance().putString("username_key", "ann")
        // A new recording from the pen, saved as TntManager saves it.
        val pen = RecordFileEntity(filename = "SN1_100", sessionId = 100, userId = "SN1", fileSize = 800, recScene = 2)
        // The second argument marks the insert as new; the cloud re-insert below passes false, and
        // the row is then not new.
        repo.insertRecordFiles(arrayOf(pen), true)
        assertTrue(repo.hasSameAllRecordFilesByUser("SN1_100"))

        val stored = repo.getFileByKey("SN1_100")[0]
        // The stored entity exposes userId as sn and recScene as scene.
        assertEquals("SN1" to 2, stored.sn to stored.scene)
        assertTrue(stored.isNew)
        // Each update writes its column and the entity in hand.
        repo.updateTagIdList(stored, listOf("tag-7"))
        repo.updateTransContent(stored, listOf(TranscriptionData("hello there", 900, 0)))
        repo.updateTransState(stored, TranscriptionState.CLOUD_FINISH)
        // makeNew gives a separate copy: renaming the copy leaves the original's fileName alone,
        // and updateFileName writes the copy's new name to the stored row.
        val copy = stored.makeNew().apply { fileName = "Renamed" }
        assertEquals("SN1_100", stored.fileName)
        repo.updateFileName(copy, copy.fileName)
        val reread = repo.getFileByKey("SN1_100")[0]
        assertEquals("Renamed", reread.fileName)
        assertEquals(TranscriptionState.CLOUD_FINISH.value, reread.transcriptionState)
        assertEquals("hello there", reread.transcription[0].content)
        // Search finds text in the transcription and a tag's id (DeleteTagLambda clears tags by it).
        assertEquals(listOf("SN1_100"), repo.searchAllRecordFilesByContent("hello").map { it.key })
        assertEquals(listOf("SN1_100"), repo.searchAllRecordFilesByContent("tag-7").map { it.key })

        // A cloud copy of the same key replaces the row; it is listed but not marked new.
        repo.insertRecordFiles(arrayOf(RecordFileEntity("SN1_100", 100, "SN1", cloudId = "c1", version = 3)), false)
        assertEquals(1, repo.loadAllRecordFilesByUser().size)
        assertFalse(repo.loadNormalRecordFilesByUser()[0].isNew)
        assertEquals("c1", repo.loadAllCloudRecordFilesByUser()[0].cloudId)

        repo.updateDeleteState(entity = reread, value = DeleteState.IN_TRASH.value)
        assertTrue(repo.loadNormalRecordFilesByUser().isEmpty())
        assertEquals(1, repo.loadTrashRecordFilesByUser().size)

        // Another user sees none of it.
        PreferencesUtil.getInstance().putString("username_key", "bob")
        assertFalse(repo.hasSameAllRecordFilesByUser("SN1_100"))
        assertTrue(repo.loadAllRecordFilesByUser().isEmpty())
        repo.deleteUserAllRecordFiles()
        PreferencesUtil.getInstance().putString("username_key", "ann")
        repo.deleteRecordFiles(repo.loadTrashRecordFilesByUser())
        assertTrue(repo.getFileByKey("SN1_100").isEmpty())
    }

    @Test
    fun aNewTranscriptionTaskOfARecordReplacesItsOldOne() {
        val tasks = TranscriptionDataRepository.INSTANCE
        tasks.insertData(TranscriptionStateData("SN1_100", "en", true, "summary", 5L, "", ""))
        tasks.updateTransFileId("SN1_100", "c1")
        assertEquals("c1" to "en", tasks.getDataByKey("SN1_100")[0].let { it.transFileId to it.transLan })
        // A second insert for the same key: single() fails if two tasks remain, and the
        // transFileId c1 set above is back to empty.
        tasks.insertData(TranscriptionStateData("SN1_100", "auto", false, "meeting", 6L, "", ""))
        val task = tasks.getDataByKey("SN1_100").single()
        assertEquals(listOf("", "meeting", "6"), listOf(task.transFileId, task.transSummaryType, task.summaryPostId.toString()))
    }
}
