package device

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.component.dialog.DeviceCantUpdateDialog
import ai.albeto.android.albeto.component.dialog.InformationButtonDialog
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import android.os.Bundle
import app.ble.BleAgentImpl
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import host.AppHost
import manager.signIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PenStandIn

/**
 * The device page, its rename screen and the device list against the pen and backend stand-ins
 * (a pen session behind the refused licence check, the pen bound as the app keeps it).
 */
@RunWith(RobolectricTestRunner::class)
class DevicePageTest {
    private val host = AppHost()
    private val pen = PenStandIn("C0:FF:EE:00:00:16", "SN20240016", 5)

    @Before
    fun openSession() {
        host.newPenSdk()
        RecorderManager.init()
        signIn(host.backend)
        assertTrue(host.openPenSession(pen, "bind-token-16"))
        host.bindPen(pen)
        host.startService("ai.albeto.android.albeto.anew.player.RecordingService")
        host.tapServiceNotification()
    }

    @After
    fun tearDown() {
        host.close()
        host.closePenSession()
    }

    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!what() && System.currentTimeMillis() < end) host.idle(20)
        assertTrue(what())
    }

    private fun text(id: String) = (host.viewOf(id) as TextView).text.toString()

    private fun openPage(checkVersion: Boolean = false) =
        host.navigate("myDeviceFragment", Bundle().apply { putString("sn", pen.serialNumber); putBoolean("checkVersion", checkVersion) })

    @Test
    fun pageShowsThePensNameAndConnection() {
        openPage()
        await { text("device_name") == "Pen" }
        assertEquals("Connected", text("status_text"))
    }

    @Test
    fun firmwareUpdateReachesThePenWhole() {
        val image = ByteArray(3000) { (it * 7).toByte() }
        host.backend.setFirmware("V13", 13, image)
        pen.plugCharger(true)
        await { TntManager.getInstance().isCharging }
        openPage(checkVersion = true)
        await { pen.wifi.installed != null }
        assertArrayEquals(image, pen.wifi.installed)
    }

    @Test
    fun updateOffTheChargerAsksToRetryAndSendsNothing() {
        host.backend.setFirmware("V13", 13, ByteArray(3000))
        openPage(checkVersion = true)
        assertTrue(host.showingDialog() is DeviceCantUpdateDialog)
        host.idle(1000)
        assertNull(pen.wifi.installed)
    }

    @Test
    fun retryOnTheChargerStartsTheUpdate() {
        val image = ByteArray(3000) { (it * 5).toByte() }
        host.backend.setFirmware("V13", 13, image)
        openPage(checkVersion = true)
        host.tap("tv_message1")
        assertTrue(host.showingDialog() is DeviceCantUpdateDialog)
        pen.plugCharger(true)
        await { TntManager.getInstance().isCharging }
        host.tap("tv_message1")
        await { pen.wifi.installed != null }
        assertArrayEquals(image, pen.wifi.installed)
    }

    private fun destination() =
        ((host.current as FragmentActivity).supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController.currentDestination!!.id

    /**
     * The page as the user opens it (the Profile tab, My devices, the pen): each settings row it
     * shows, tapped, keeps the app on the page; the mic gain row shows its note (the switches and
     * restore are gated off for every pen).
     */
    @Test
    fun eachShownRowOfThePageKeepsTheAppUp() {
        host.tap("profile_btn_layout")
        host.tap("my_device_btn")
        host.followStartedActivities()
        await { runCatching { host.viewOf("device_item") }.isSuccess }
        host.tap("device_item")
        assertEquals(R.id.myDeviceFragment, destination())
        val rows = (host.viewOf("recording_indicator").parent as ViewGroup).children.filter { it.visibility == View.VISIBLE }
        val shown = rows.map { host.app.resources.getResourceEntryName(it.id) }.toList()
        assertEquals(listOf("recording_indicator", "slow_charge_switch", "mic_gain_info_btn", "restore_default_settings"), shown)
        for (row in shown) {
            host.tap(row)
            host.idle(200)
            assertEquals(R.id.myDeviceFragment, destination())
            assertEquals(row == "mic_gain_info_btn", host.showingDialog() is InformationButtonDialog)
            (host.showingDialog() as? InformationButtonDialog)?.dismiss()
        }
    }

    /**
     * An empty name is not sent; a new one is written, the pen restarts its radio under it and
     * the app connects again to it (that connect ends in the refused licence check, so the session
     * opens again behind it), which ends the rename: back on the page, with the new name. The
     * page's status reads the stored bound serial, which the dashboard drops on every disconnect.
     */
    @Test
    fun renameReturnsToThePageWhenThePenIsBack() {
        openPage()
        host.tap("edit_name_btn")
        host.tap("ok_btn")
        host.idle(500)
        assertEquals("Pen", pen.name)
        val sent = host.messenger.getSentToDart().size
        host.type("et_text", "Desk pen")
        host.tap("ok_btn")
        await { GlobalDeviceState.defaultDeviceName.value == "Desk pen" }
        assertEquals("Desk pen", pen.name)
        assertEquals(R.id.modifyBleNameFragment, destination())
        // the app's connect to the pen it lost, ended by the licence check
        await {
            host.messenger.getSentToDart().drop(sent).any { it.contains("\"stage\":\"start\"") && it.contains(pen.mac) } &&
                !(TntManager.getInstance().bleAgent as BleAgentImpl).connecting
        }
        assertEquals(R.id.modifyBleNameFragment, destination())
        assertTrue(host.openPenSession(pen, "bind-token-16"))
        await { destination() == R.id.myDeviceFragment }
        // the page reads the name back from the pen (its reply lands before the test ends)
        host.idle(500)
        assertEquals("Desk pen", text("device_name"))
    }

    @Test
    fun deviceListShowsTheBoundPen() {
        host.navigate("myDeviceListFragment")
        await { runCatching { text("device_sn") }.getOrNull() == pen.serialNumber }
        assertEquals("Connected", text("device_state"))
    }

    @Test
    fun unbindAsksToKeepOrEraseWhileThePenHoldsRecordings() {
        pen.addRecording(1_700_000_001L, ByteArray(4000))
        openPage()
        host.tap("unbinding_btn")
        host.tap("mb_complete")
        await { host.showingDialog() is TipsOptionalButtonDialog }
        host.tap("tv_sure")
        await { pen.boundToken == null }
        assertTrue(host.backend.user("ann@example.org").devices.isEmpty())
    }

    @Test
    fun unbindOfAnEmptyPenAsksNothing() {
        openPage()
        host.tap("unbinding_btn")
        host.tap("mb_complete")
        await { pen.boundToken == null }
        assertTrue(host.showingDialog() !is TipsOptionalButtonDialog)
    }
}
