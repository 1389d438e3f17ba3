package device

import app.agent.DeviceAgent
import app.ble.response.ClearRecordFileRsp
import app.ble.response.EnableRsp
import app.ble.response.GetLedStatusRsp
import app.ble.response.GetRecSessionsRsp
import app.ble.response.SyncRecFileDelRsp
import app.ble.response.SyncRecFileStopRsp
import ble.BleDeviceApi
import ble.DeviceSession
import callback.BleCallback
import callback.BleError
import callback.SyncCallback
import com.torsatec.penblesdk.entity.BleFile
import kotlinx.coroutines.suspendCancellableCoroutine
import reply.FileDeleteReply
import reply.FileSyncStopReply
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

/**
 * The pen's file and switch commands as suspend calls over the pen SDK's agents: each sends the
 * command and answers whether the pen carried it out. With no SDK started, or nothing connected,
 * the command is not sent and the answer is false.
 */
object DeviceFileService {

    /** Deletes a recording over BLE (command 31, which names the session only). */
    suspend fun deleteFile(sessionId: Long, scene: Int): Boolean =
        ble({ agent, sent, reply -> agent.setTimeout(sessionId, sent, reply) }) {
            (it as? SyncRecFileDelRsp)?.status == 0
        }

    /** Deletes a recording over Wi-Fi (message 14). */
    suspend fun deleteWifiFile(sessionId: Long, scene: Int): Boolean =
        wifi({ session, reply -> session.setIntervalTimeout(sessionId, scene, reply) }) {
            (it as? FileDeleteReply)?.status == 0
        }

    /** Stops the BLE transfer in progress (command 30). */
    suspend fun stopSync(): Boolean =
        ble({ agent, sent, reply -> agent.stopSyncFile(sent, reply) }) { it is SyncRecFileStopRsp }

    /** Stops the Wi-Fi transfer of the recording (message 15). */
    suspend fun restoreRecording(sessionId: Long, scene: Int): Boolean =
        wifi({ session, reply -> session.setInterval(sessionId, scene, reply) }) {
            (it as? FileSyncStopReply)?.status == 0
        }

    /** Switches the LED on or off (command 34; the pen answers with the LED's state). */
    suspend fun setLedLight(on: Boolean): Boolean =
        ble({ agent, sent, reply -> agent.setLedState(on, sent, reply) }) { (it as? GetLedStatusRsp)?.isOn == on }

    /**
     * Asks the pen to delete its recordings (command 104, the one delete that names no recording;
     * the sync queue asks it with no file in hand). True when the pen answers status 0.
     */
    suspend fun requestDelete(): Boolean =
        ble({ agent, sent, reply -> agent.clearAllFiles(sent, reply) }) { (it as? ClearRecordFileRsp)?.status == 0 }

    /**
     * Readies the recording that moves to the head of the sync queue (after the transfer in
     * progress was stopped): asks the pen's file list from that session on (command 26). True
     * when the pen still holds the recording.
     */
    suspend fun prepareSync(sessionId: Long, scene: Int): Boolean =
        ble({ agent, sent, reply -> agent.getFileList(sessionId, sent, reply) }) { rsp ->
            (rsp as? GetRecSessionsRsp)?.fileList?.any { (it as? BleFile)?.sessionId == sessionId } == true
        }

    /** Switches the pen's USB storage on or off (command 103, the pen's on/off flag). */
    suspend fun setUsbEnabled(enabled: Boolean): Boolean =
        ble({ agent, sent, reply -> agent.setEnable(enabled, sent, reply) }) { (it as? EnableRsp)?.status == 0 }

    private suspend fun ble(send: (BleDeviceApi, BleCallback, BleError) -> Unit, done: (Any?) -> Boolean): Boolean =
        request(send = send)?.let(done) ?: false

    /**
     * Sends one BLE command and answers the pen's parsed reply: null with no SDK started, when the
     * command could not be sent, or when the pen's reply did not parse. [sent] also hears the
     * send result.
     */
    suspend fun request(sent: BleCallback? = null, send: (BleDeviceApi, BleCallback, BleError) -> Unit): Any? {
        val agent = DeviceAgent.peekInstance()?.activeDevice ?: return null
        return suspendCancellableCoroutine { continuation ->
            val once = AtomicBoolean()
            // A command that could not be sent gets no reply, so its send result ends the call.
            send(agent,
                BleCallback { ok ->
                    sent?.onCallback(ok)
                    if (!ok && once.compareAndSet(false, true)) continuation.resume(null)
                },
                BleError { rsp -> if (once.compareAndSet(false, true)) continuation.resume(rsp) })
        }
    }

    private suspend fun wifi(send: (DeviceSession, SyncCallback) -> Unit, done: (Any?) -> Boolean): Boolean {
        val session = DeviceAgent.peekInstance()?.wifiManager?.takeIf { it.isEnabled } ?: return false
        return suspendCancellableCoroutine { continuation ->
            send(session, SyncCallback { reply -> continuation.resume(done(reply)) })
        }
    }
}
