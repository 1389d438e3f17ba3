package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.util.manager.TntManager
import host.AppHost
import java.io.File
import java.util.Random
import keys.KeyBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.BleSdk
import standin.PenStandIn

/** The pen's recordings come into the record database over BLE, from the step after the licence check. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DeviceSyncManagerTest {
    private val host = AppHost()

    @After
    fun tearDown() {
        host.closePenSession()
    }

    @Test
    fun aRecordingOnThePenIsSyncedIntoTheDatabaseAndLeavesThePen() {
        val pen = PenStandIn("C0:FF:EE:00:00:02", "SN20240002", 5)
        val bytes = ByteArray(8000).also { Random(3).nextBytes(it) }
        pen.addRecording(1_700_000_001L, bytes)
        assertTrue(host.openPenSession(pen, "bind-token-1"))
        TntManager.bleSdk = BleSdk.instance
        // The record as TntManager saves it when the recording ends; its audio is not here yet.
        val key = KeyBuilder.build("SN20240002", 1_700_000_001L)
        val record = RecordFileEntity(filename = key, sessionId = 1_700_000_001L, userId = "SN20240002", fileSize = 8000)
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(record), true)
        DeviceSyncManager.syncQueue.add(record)

        GlobalScope.launch(Dispatchers.IO) { DeviceSyncManager.startSyncBleFile(record) }
        val end = System.currentTimeMillis() + 10000
        while (pen.sessionIds().isNotEmpty() && System.currentTimeMillis() < end) host.idle(50)

        assertTrue(RecordFilesRepository.INSTANCE.getFileByKey(key)[0].isExisting)
        assertArrayEquals(bytes, File(record.opusPath).readBytes())
        assertTrue(pen.sessionIds().isEmpty())
        assertTrue(DeviceSyncManager.syncQueue.isEmpty())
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
