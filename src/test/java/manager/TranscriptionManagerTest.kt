/*
 * Runs recordings through TranscriptionManager's loops against the backend. queue inserts a WAV
 * record together with its transcription settings and hands it to the manager. The test then polls
 * the stored rows until both tasks reach their final states. One record carries a tone and the
 * other is silent, so both end states are reached in one run. The voiced record is then checked
 * for its transcript, its summary, its new name and the audio bytes the server received.
 */
package manager

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionDataRepository
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionStateData
import ai.albeto.android.albeto.anew.manager.TranscriptionManager
import ai.albeto.android.albeto.common.util.PreferencesUtil
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import app.storage.AppStorageLocator
import keys.KeyBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn
import java.io.File

/** Upload, transcription and summary of recordings through TranscriptionManager's loops. */
@RunWith(RobolectricTestRunner::class)
class TranscriptionManagerTest {
    private val backend = BackendStandIn()

    @After
    fun tearDown() = backend.stop()

    private fun queue(sessionId: Long, amplitude: Double): RecordFileEntity {
        val dir = ApplicationProvider.getApplicationContext<Context>().filesDir
        val entity = RecordFileEntity(KeyBuilder.build("PEN1", sessionId), sessionId, "PEN1",
            fileName = AppStorageLocator.instance.defaultFileName(sessionId), isExisting = true)
        entity.filePath = wav(File(dir, "rec/$sessionId.wav"), amplitude).path
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(entity), true)
        // What the transcription screen stores before it queues the record.
        TranscriptionDataRepository.INSTANCE.insertData(TranscriptionStateData(entity.key, "auto", false,
            FileBean.ChatLLMType.SUMMARY.type, System.currentTimeMillis(), "", ""))
        TranscriptionManager.addEntity(entity)
        return entity
    }

    private fun stored(entity: RecordFileEntity) = RecordFilesRepository.INSTANCE.getFileByKey(entity.key)[0]

    @Test
    fun aTaskWalksItsStatesToTheEndAndASilentOneEndsWithoutVoice() {
        signIn(backend)
        PreferencesUtil.getInstance().putString("device_bind_sn_key", "PEN1")
        val voiced = queue(1_700_000_001L, 8000.0)
        val silent = queue(1_700_000_002L, 0.0)
        // A linked set keeps each state once, in the order it was first seen, so short-lived
        // states caught by a poll are kept.
        val seen = linkedSetOf<Int>()
        // Polling runs every 20 ms, so a state that lasts less than one poll can be missed; only
        // two intermediate states are required.
        await(60_000) {
            val state = stored(voiced).transcriptionState
            seen += state
            if (state == TranscriptionState.CLOUD_FINISH.value &&
                stored(silent).transcriptionState == TranscriptionState.CLOUD_FINISH_NO_VOICE.value) true else null
        }
        assertTrue(seen.toString(), seen.containsAll(listOf(TranscriptionState.CLOUD_ING.value, TranscriptionState.CLOUD_SUMMARY.value)))
        val done = stored(voiced)
        assertEquals(1, done.transcription.size)
        // The one-second WAV made by wav shows up in the transcript text.
        assertTrue(done.transcription[0].content.contains("1.0 s of sound"))
        // The summary's headline replaced the default name; its markdown is kept on one line.
        assertTrue(done.summary, done.summary.startsWith("# ") && done.summary.contains("\\n- "))
        // The headline is the text between the leading "# " and the first literal backslash-n; for
        // example, "# Title\n- point" gives Title.
        assertEquals(done.summary.substring(2, done.summary.indexOf("\\n")), done.fileName)
        // The server holds the uploaded audio byte for byte.
        val user = backend.user("ann@example.org")
        // The uploaded file's id is kept in the transcription data row, not in the record.
        val fileId = TranscriptionDataRepository.INSTANCE.getDataByKey(voiced.key)[0].transFileId
        assertTrue(File(voiced.filePath).readBytes().contentEquals(user.bytes[fileId]))
    }
}
