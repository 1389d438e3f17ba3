package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.manager.TntManager
import host.AppHost
import java.io.File
import java.util.Random
import keys.KeyBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import manager.await
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PenStandIn

/**
 * The pen's recordings come onto the phone through the device sync's queue, whose loop fetches
 * them over BLE or over the pen's Wi-Fi link, from the step after the licence check.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DeviceSyncManagerTest {
    private val host = AppHost()
    private val pen = PenStandIn("C0:FF:EE:00:00:02", "SN20240002", 5)

    @Before
    fun newSdk() {
        host.newPenSdk()
        PreferencesUtil.getInstance().putString("device_bind_sn_key", pen.serialNumber)
    }

    /** A session with the pen, bound with the app's serial (the loop's fetches start once one is open). */
    private fun openSession() = assertTrue(host.openPenSession(pen, "bind-token-1"))

    @After
    fun tearDown() {
        host.closePenWifi(pen)
        host.closePenSession()
    }

    /** Runs one of the app's suspending calls off the main thread, as its screens do, while the main looper runs. */
    private fun <T> app(call: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { call() }
        await(10000) { job.takeIf { it.isCompleted } }
        return job.getCompleted()
    }

    /** A recording started from the app, a moment long, then saved (which queues its record): the pen's recording. */
    private fun recordAndSave(): PenStandIn.Recording {
        assertTrue(app { TntManager.getInstance().startRecord(null) })
        val recording = pen.current
        host.idle(400)
        app { TntManager.getInstance().endRecord(false, TntManager.RECORD_SOURCE) }
        return recording
    }

    /** A record of a pen's recording in the database, queued for its audio as a saved recording is. */
    private fun queue(recording: PenStandIn.Recording, deleteState: Int = DeleteState.NONE.value): RecordFileEntity {
        val record = RecordFileEntity(filename = KeyBuilder.build(pen.serialNumber, recording.sessionId), sessionId = recording.sessionId,
            userId = pen.serialNumber, fileSize = recording.bytes.size.toLong(), cloudDeleteState = deleteState)
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(record), true)
        DeviceSyncManager.pendingKeys[record.key] = record
        DeviceSyncManager.syncQueue.add(record)
        DeviceSyncManager.syncCountLiveData.value = DeviceSyncManager.syncQueue.size
        return record
    }

    /** The phone's record of the pen's recording once its audio is whole there and the sync has finished. */
    private fun fetched(recording: PenStandIn.Recording): RecordFileEntity = await(15000) {
        RecordFilesRepository.INSTANCE.getFileByKey(KeyBuilder.build(pen.serialNumber, recording.sessionId)).firstOrNull()
            ?.takeIf { it.isExisting && !DeviceSyncManager.syncing && DeviceSyncManager.syncCountLiveData.value == 0 }
    }

    private fun penGot(command: Int) = synchronized(pen) { pen.commands.contains(command) }

    @Test
    fun aRecordingSavedFromThePenIsFetchedOverBleAndLeavesThePen() {
        openSession()
        val recording = recordAndSave()
        val record = fetched(recording)
        assertArrayEquals(recording.bytes, File(record.opusPath).readBytes())
        assertFalse(pen.sessionIds().contains(recording.sessionId))
        assertTrue(DeviceSyncManager.syncQueue.isEmpty())
    }

    @Test
    fun aRecordingSavedWhileThePensWifiIsUpIsFetchedOverWifiWhole() {
        openSession()
        assertTrue(host.openPenWifi(pen))
        val recording = recordAndSave()
        val record = fetched(recording)
        assertArrayEquals(recording.bytes, File(record.opusPath).readBytes())
        assertFalse(pen.sessionIds().contains(recording.sessionId))
        assertTrue(synchronized(pen) { pen.wifi.messages.contains(12) })
        assertFalse(penGot(28))
        // a length that is no multiple of the 80-byte blocks the check counts
        val odd = pen.addRecording(1_700_000_003L, ByteArray(8030).also { Random(5).nextBytes(it) })
        queue(odd)
        assertArrayEquals(odd.bytes, File(fetched(odd).opusPath).readBytes())
    }

    @Test
    fun nothingIsFetchedWhileThePenRecords() {
        openSession()
        val waiting = pen.addRecording(1_700_000_001L, ByteArray(8000).also { Random(3).nextBytes(it) })
        assertTrue(app { TntManager.getInstance().startRecord(null) })
        queue(waiting)
        host.idle(2500)
        assertFalse(penGot(28))
        app { TntManager.getInstance().endRecord(false, TntManager.RECORD_SOURCE) }
        assertArrayEquals(waiting.bytes, File(fetched(waiting).opusPath).readBytes())
    }

    @Test
    fun aRecordDeletedWhileQueuedIsSkipped() {
        openSession()
        val deleted = pen.addRecording(1_700_000_002L, ByteArray(8000).also { Random(4).nextBytes(it) })
        queue(deleted, DeleteState.IN_TRASH.value)
        await(5000) { DeviceSyncManager.syncCountLiveData.value?.takeIf { it == 0 } }
        assertTrue(DeviceSyncManager.pendingKeys.isEmpty())
        assertFalse(penGot(28))
        assertTrue(pen.sessionIds().contains(deleted.sessionId))
    }

    @Test
    fun aFailedFileGoesToTheBackOfTheQueueUntilItsFifthFailureDropsIt() = runBlocking {
        val a = RecordFileEntity(filename = "SN_1", sessionId = 1, userId = "SN")
        val b = RecordFileEntity(filename = "SN_2", sessionId = 2, userId = "SN")
        DeviceSyncManager.syncQueue.addAll(listOf(a, b))
        DeviceSyncManager.onSyncFail(a, a.syncData)
        assertEquals(listOf("SN_2", "SN_1"), DeviceSyncManager.syncQueue.map { it.key })
        assertEquals(-1, a.syncData.progress)
        DeviceSyncManager.syncQueue.reverse()
        a.syncFailCount = 5
        DeviceSyncManager.onSyncFail(a, a.syncData)
        assertEquals(listOf("SN_2"), DeviceSyncManager.syncQueue.map { it.key })
        DeviceSyncManager.syncQueue.clear()
    }
}
