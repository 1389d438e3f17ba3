package device

import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.agent.DeviceAgent
import app.ble.BleAgentImpl
import app.ble2.RecorderApiClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.BleSdk
import standin.LicenceServerStandIn
import standin.PenStandIn
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread

/** DeviceFileService's answers come from the pen's replies (stand-in, behind the licence check). */
@RunWith(RobolectricTestRunner::class)
class DeviceFileServiceTest {
    private val server = LicenceServerStandIn()
    /**
     * Assigned in each test; tearDown uses it.
     */
    private lateinit var agent: BleAgentImpl

    @After
    fun tearDown() {
        agent.destroy()
        BleSdk.instance = null
        DeviceAgent.instance = null
        RecorderApiClient.instance = null
        server.stop()
    }

    /**
     * Polls until probe gives a non-null value: each round runs the main looper's pending tasks,
     * then probes, then sleeps 10 ms; after timeoutMs it fails the test.
     */
    private fun <T> await(timeoutMs: Long = 5000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out")
        // fail is seen by Kotlin as returning normally, so this throw ends the function without
        // needing a value of T.
        throw AssertionError()
    }

    private fun call(block: suspend () -> Boolean): Boolean {
        val answer = CompletableFuture<Boolean>()
        // The block runs on another thread so the test thread stays free to idle the main looper
        // in await; getNow(null) reads null until the block finishes. If the block throws, the
        // future is never completed and await times out.
        thread { answer.complete(runBlocking { block() }) }
        return await { answer.getNow(null) }
    }

    @Test
    fun deleteAndLedAnswerWhatThePenDid() {
        PreferencesUtil.getInstance().putString(RecorderApiClient.SERVER_KEY, server.url())
        BluetoothAdapter.getDefaultAdapter().enable()
        agent = BleSdk.init(ApplicationProvider.getApplicationContext(), "app-key").bleAgent as BleAgentImpl
        val pen = PenStandIn("C0:FF:EE:00:00:02", "SN20240002", 5)
        val sessionId = pen.addRecording(1_700_000_001L, ByteArray(500)).sessionId
        pen.connectBehindLicenceCheck(agent, "bind-token-2")
        // The agent must report connected before any DeviceFileService call.
        await { if (agent.isConnected) true else null }

        assertTrue(call { DeviceFileService.deleteFile(sessionId, 1) })
        assertTrue(pen.sessionIds().isEmpty())
        // A second delete of the same session answers false, since the pen no longer holds it.
        assertFalse(call { DeviceFileService.deleteFile(sessionId, 1) })

        assertTrue(call { DeviceFileService.setLedLight(false) })
        assertFalse(pen.ledOn)
        // Only codes 31 and 34 are kept from the pen's command log, in arrival order: two 31s,
        // then one 34.
        assertEquals(listOf(31, 31, 34), pen.commands.filter { it == 31 || it == 34 })
    }

    @Test
    fun prepareUsbAndDeleteRequestAnswerFromThePen() {
        PreferencesUtil.getInstance().putString(RecorderApiClient.SERVER_KEY, server.url())
        BluetoothAdapter.getDefaultAdapter().enable()
        agent = BleSdk.init(ApplicationProvider.getApplicationContext(), "app-key").bleAgent as BleAgentImpl
        val pen = PenStandIn("C0:FF:EE:00:00:04", "SN20240004", 5)
        val sessionId = pen.addRecording(1_700_000_002L, ByteArray(500)).sessionId
        pen.connectBehindLicenceCheck(agent, "bind-token-4")
        await { if (agent.isConnected) true else null }

        assertTrue(call { DeviceFileService.prepareSync(sessionId, 1) })
        // sessionId + 1 is a session the pen does not hold, so prepareSync answers false.
        assertFalse(call { DeviceFileService.prepareSync(sessionId + 1, 1) })
        assertTrue(call { DeviceFileService.setUsbEnabled(false) })
        assertFalse(pen.usbEnabled)
        assertTrue(call { DeviceFileService.requestDelete() })
        assertTrue(pen.sessionIds().isEmpty())
        // Only codes 26, 103 and 104 are kept from the pen's command log, in arrival order.
        assertEquals(listOf(26, 26, 103, 104), pen.commands.filter { it in listOf(26, 103, 104) })
    }
}
