/*
 * Tracks the replies of one file sync. Status replies go to callback, and content packets that
 * arrive at the expected offset advance position and go to syncCallback. When a content packet
 * lands ahead of that offset, it sends a sync-stop request through the agent, sets the agent's
 * shared packetLossStop flag and starts a 5 s watchdog on its own executor. The stop reply, a
 * final content packet or the watchdog running out can then restart the sync from the last good
 * offset through fileSync. markStoping lets only the first of these restart it.
 */
package wifi;

import java.util.concurrent.ThreadPoolExecutor;

import app.ble2.AsyncUtils;
import app.ble2.BleScanUtils;
import app.ble2.PenLog;

import callback.SyncCallback;

import reply.FileContentReply;
import reply.FileStatusReply;
import reply.FileSyncStopReply;

// Handles the status and content replies of one file sync and restarts the sync after packet loss
public class FileSyncCallback implements ResponseCallback{

    private final WifiAgentImpl that;
    private final long sessionId;
    private final int scene;
    private final int endPostion;
    private final SyncCallback callback;
    private final SyncCallback syncCallback;
    /**
     * Offset of the next byte expected. It only grows by the payload length of in-order content
     * packets, and every restart resumes from it.
     */
    private int position;
    // set while a resend after a lost packet is pending
    private boolean isPacketLossStopSync;
    /**
     * One-shot guard that is read and set only through markStoping, so one callback instance
     * triggers at most one restart.
     */
    private boolean isStoping;
    /**
     * Watchdog executor, null while no watchdog runs; cancelSyncTimeout shuts it down and nulls
     * it, and the polling loop checks for that to stop early.
     */
    private ThreadPoolExecutor timeoutSyncFileStopWifi;
    /**
     * Countdown in ms. startSyncTimeout resets it to 5000, so each further out-of-order packet
     * extends the wait.
     */
    private long timeoutMillis = 5000;
    private final Runnable handleMessage;


    public FileSyncCallback(WifiAgentImpl that, int startPosition, boolean packetLossStop, long sessionId,
                             int scene, int endPostion, SyncCallback callback, SyncCallback syncCallback) {
        this.that = that;
        this.sessionId = sessionId;
        this.scene = scene;
        this.endPostion = endPostion;
        this.callback = callback;
        this.syncCallback = syncCallback;
        this.position = startPosition;
        this.isPacketLossStopSync = packetLossStop;
        this.isStoping = false;
        this.timeoutSyncFileStopWifi = null;
        // waits out the sync timeout, then restarts the sync if it is still stopped for packet loss
        this.handleMessage = () -> {
            // Polls in 10 ms steps so that a cancel is noticed quickly. Starting from 5000, the
            // loop runs 501 times, about 5 s, unless the countdown is reset.
            while (timeoutMillis >= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    PenLog.error("WifiAgentImpl", e);
                }
                timeoutMillis -= 10;
                if (timeoutSyncFileStopWifi == null || timeoutSyncFileStopWifi.isShutdown()) {
                    return;
                }
            }
            // Restarts only if the agent is still in packet-loss mode and nobody cancelled the
            // watchdog during the wait.
            if (that.packetLossStop && timeoutSyncFileStopWifi != null && !timeoutSyncFileStopWifi.isShutdown()) {
                if (!markStoping()) {
                    return;
                }
                that.logDebug("---handleMessage isPacketLossStopSync wifi---");
                AsyncUtils.runAsyncNamed(() -> restartSyncFromCallback(sessionId, scene, endPostion, callback, syncCallback), "wifiFileSync");
            }
            cancelSyncTimeout();
        };
    }
    
    @Override
    public void onResponse(byte[] bytes) {
        // The sequence read from the packet selects the handling: 12 is parsed as a file status
        // reply, 13 as file content, and any other value is ignored.
        int msgType= BleScanUtils.readSequence(bytes);
        switch (msgType) {
            case 12:
                FileStatusReply replyMsg = null;
                try {
                    replyMsg = new FileStatusReply(bytes);
                } catch (Exception e) {
                    PenLog.error("WifiAgentImpl", e, "onFileStatusResponse Error");
                }
                // A parse failure leaves replyMsg null, which counts as final: the type-12
                // handlers are removed and null is passed to callback.
                boolean isWaiteFirst = replyMsg != null && replyMsg.getStatus() <= 0;
                if (!isWaiteFirst) {
                    that.session.removeResponsesOfType(12);
                }
                // For a restarted sync, a status of 0 or below is withheld from callback and the
                // type-12 handler stays registered; every other status is delivered.
                if (!this.isPacketLossStopSync || !isWaiteFirst) {
                    if (callback != null) {
                        callback.onResult(replyMsg);
                    }
                }
                break;
            case 13:
                FileContentReply msg = null;
                try {
                    msg = new FileContentReply(bytes);
                } catch (Exception e) {
                    PenLog.error("WifiAgentImpl", e, "onFileContentResponse Error");
                }
                if (msg != null){
                    // Content from another session is dropped without touching position.
                    if (msg.getSessionId() != this.sessionId) {
                        that.logWarn("sessionId Mismatch:" + this.sessionId + " this session:" + msg);
                        return;
                    }
                    if (msg.isFinal()) {
                        // A final packet during packet-loss mode ends the stopped transfer, so it
                        // triggers the resume instead of being delivered.
                        if (that.packetLossStop) {
                            if (markStoping()) {
                                this.cancelSyncTimeout();
                                that.logDebug("---isPacketLossStopSync---");
                                AsyncUtils.runAsyncNamed(() -> resumeSync(sessionId, scene, endPostion, callback, syncCallback), "wifiFileSync");
                            }
                        } else if (!this.isPacketLossStopSync) {
                            that.session.removeResponsesOfType(13);
                            if (syncCallback != null) {
                                syncCallback.onResult(msg);
                            }
                        }
                        return;
                    }
                    // Gap between the packet's offset and the expected one. For example, position
                    // 1024 and a packet at 2048 give 1024, meaning data ahead was missed.
                    int sync = msg.getPosition() - this.position;
                    if (sync == 0) {
                        this.isPacketLossStopSync = false;
                        this.position += msg.getPayload().length;//必须有接受到回调，才累加
                        if (syncCallback != null) {
                            syncCallback.onResult(msg);
                        }
                    } else {
                        // Once the stop request is out, any further mismatch only restarts the 5 s
                        // countdown.
                        if (that.packetLossStop) {
                            startSyncTimeout();

                        } else if (sync >= 0 && !this.isPacketLossStopSync) {
                            this.isPacketLossStopSync = true;
                            that.logWarn("start resend syncFileStart(sessionId:" + this.sessionId + ",lastPosition:" + this.position + ")");
                            AsyncUtils.runAsyncNamed(() -> startResend(sessionId, scene, endPostion, callback, syncCallback), "fileSyncLossPkgStop");
                        }
                    }
                }
                break;
            default:
                return;
        }
    }

    /**
     * The watchdog, final-packet and stop-reply paths all call fileSync with packetLossStop true
     * and the current position. That creates a new callback and clears the agent's packetLossStop
     * flag.
     */
    private void restartSyncFromCallback(long sessionId, int scene, int endPostion, SyncCallback callback,
                                         SyncCallback syncCallback) {
        that.fileSync(sessionId, scene, position, endPostion, true, callback, syncCallback);
    }

    private void resumeSync(long sessionId, int scene, int endPostion, SyncCallback callback, SyncCallback syncCallback) {
        that.fileSync(sessionId, scene, position, endPostion, true, callback, syncCallback);
    }

    private void retrySync(long sessionId, int scene, int endPostion, SyncCallback callback, SyncCallback syncCallback) {
        that.fileSync(sessionId, scene, position, endPostion, true, callback, syncCallback);
    }

    /**
     * Runs when the sync-stop reply arrives. markStoping keeps it from restarting again if the
     * watchdog or a final packet already did.
     */
    private void handleTimeout(long sessionId, int scene, int endPostion, SyncCallback callback,
                               SyncCallback syncCallback, FileSyncStopReply response) {
        if (!markStoping()) {
            return;
        }
        this.cancelSyncTimeout();
        AsyncUtils.runAsyncNamed(() -> retrySync(sessionId, scene, endPostion, callback, syncCallback), "wifiFileSync");
    }


    /**
     * Sends the sync-stop request with handleTimeout as its reply handler, marks the agent as in
     * packet-loss mode, and arms the watchdog as a fallback.
     */
    private void startResend(long sessionId, int scene, int endPostion, SyncCallback callback, SyncCallback syncCallback) {
        SyncCallback callback0 = (response) ->
                handleTimeout(sessionId, scene, endPostion, callback, syncCallback, (FileSyncStopReply) response);
        that.setInterval(sessionId, scene, callback0);
        that.packetLossStop = true;
        this.startSyncTimeout();
    }

    
    /**
     * The executor is created only when none exists; otherwise the countdown reset alone extends
     * the running watchdog.
     */
    public void startSyncTimeout() {
        //reset time
        this.timeoutMillis = 5000;
        if (timeoutSyncFileStopWifi == null) {
            timeoutSyncFileStopWifi = AsyncUtils.createExecutor("TimeoutSyncFileStopWifi");
            timeoutSyncFileStopWifi.execute(handleMessage);
        }
    }

    
    /**
     * Synchronized because the watchdog thread, the async stop-reply path and the reply thread can
     * race here; only the first caller gets true.
     */
    private synchronized boolean markStoping() {
        if (isStoping) {
            return false;
        }
        isStoping = true;
        return true;
    }

    /**
     * Shutdown does not interrupt the sleeping loop; nulling the field makes it return at its next
     * 10 ms check.
     */
    public void cancelSyncTimeout() {
        if (timeoutSyncFileStopWifi != null) {
            timeoutSyncFileStopWifi.shutdown();
            timeoutSyncFileStopWifi = null;
        }
    }

}
