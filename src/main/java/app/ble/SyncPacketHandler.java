package app.ble;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.concurrent.ThreadPoolExecutor;

import callback.BleCallback;
import callback.BleError;

import app.ble.response.SyncFileHeadRsp;
import app.ble.response.SyncFileTailRsp;
import app.ble.response.SyncRecFileStopRsp;

import app.ble2.AsyncUtils;
import app.ble2.PenLog;

import sync.FileSyncListener;

/**
 * Handles the notify packets of one file sync session. It tracks the next byte position it
 * expects, and on a gap, an empty package or an early tail it restarts the sync from that
 * position.
 */
public class SyncPacketHandler implements PacketListener {
    public final BleAgentImpl agent;
    public final long startOffset;
    public final boolean resendRequested;
    public final long sessionId;
    public final long fileSize;
    public final BleCallback request;
    public final BleError startCallback;
    public final BleError tailCallback;
    public final FileSyncListener listener;
    /**
     * Starts at startOffset and grows by each accepted payload's length. Every restart resumes
     * from here.
     */
    public long expectedPosition;
    public boolean resending;
    public boolean stopping;
    public long timeoutMs;
    /**
     * Non-null only while a timeout watcher runs. stopTimeout nulls it, which ends the
     * waitForTimeout loop.
     */
    public ThreadPoolExecutor timeoutExecutor;
    public final Runnable timeoutTask;

    public SyncPacketHandler(BleAgentImpl agent, long startOffset, boolean resend,
                             long sessionId, long fileSize, BleCallback request, BleError startCallback,
                             BleError tailCallback, FileSyncListener listener) {
        this.agent = agent;
        this.startOffset = startOffset;
        this.resendRequested = resend;
        this.sessionId = sessionId;
        this.fileSize = fileSize;
        this.request = request;
        this.startCallback = startCallback;
        this.tailCallback = tailCallback;
        this.listener = listener;
        this.expectedPosition = startOffset;
        this.resending = resend;
        this.stopping = false;
        this.timeoutMs = 5000L;
        this.timeoutExecutor = null;
        // The task captures the constructor arguments, so a timeout restart always targets this
        // same session.
        this.timeoutTask = () -> this.waitForTimeout(sessionId, fileSize, request,
                startCallback, tailCallback, listener);
    }

    public static void invokeCallback(BleError callback, SyncFileTailRsp response) {
        callback.onCallback(response);
    }

    @Override
    public void onPacket(byte[] data) {
        TntBleCommUtils utils = TntBleCommUtils.getInstance();
        int index = 0;
        // The first byte selects the packet kind: 1 is a response with a 16-bit code and 2 is a
        // data packet. Any other value is ignored.
        int command = utils.readUint8(data, index++);
        if (command != 1) {
            if (command == 2) {
                // From protocol version 7 on, data packets carry the session id first.
                if (BleAgentImpl.getProtocolVersion(agent) >= 7) {
                    long packetSessionId = TntBleCommUtils.getInstance().readUint32(data, index);
                    if (sessionId != packetSessionId) {
                        BleAgentImpl.logWarnOf(agent, "---sessionId miss match--- sessionId:" + sessionId
                                + "  curSessionId:" + packetSessionId);
                        return;
                    }
                    index += 4;
                }
                // Read as unsigned 32-bit into a long, so 0xFFFFFFFF compares as 4294967295 and
                // not -1.
                long position = TntBleCommUtils.getInstance().readUint32(data, index);
                index += 4;
                // A position of 0xFFFFFFFF marks an empty package carrying a code.
                if (position == 4294967295L) {
                    // The code is read one byte past the end of the position field.
                    int errorCode = TntBleCommUtils.getInstance().readUint8(data, index + 1);
                    BleAgentImpl.logWarnOf(agent, "EMPTY_PACKAGE,code: " + errorCode);
                    // While a location read is pending, any code but 1 stops and restarts once.
                    // The stopping flag blocks a second restart from the other stop paths.
                    if (BleAgentImpl.isStatisticsPending(agent)) {
                        if (errorCode != 1 && beginStopping()) {
                            stopTimeout();
                            BleAgentImpl.logDebugOf(agent, "---isPacketLossStopSync---");
                            AsyncUtils.runAsyncNamed(() -> retrySyncFile(sessionId, fileSize,
                                    request, startCallback, tailCallback, listener), "syncFileStart");
                        }
                    } else if (expectedPosition != startOffset && !resending) {
                        listener.onError(errorCode);
                    }
                } else {
                    // Example: expecting 1000, packet at 1200 gives delta 200, a gap. A negative
                    // delta repeats older data and is dropped without a resend.
                    long delta = position - expectedPosition;
                    if (delta != 0L) {
                        if (BleAgentImpl.isStatisticsPending(agent)) {
                            // Resets the countdown to 5000 ms, so mismatched packets keep
                            // postponing the timeout restart.
                            startTimeout();
                        } else if (delta >= 0L && !resending) {
                            // Set before the async request so later out-of-order packets don't
                            // start another one. It clears when the expected position arrives.
                            resending = true;
                            BleAgentImpl.logWarnOf(agent, "start resend syncFileStart(sessionId:" + sessionId
                                    + ",lastPosition:" + expectedPosition + ")");
                            AsyncUtils.runAsyncNamed(() -> requestSyncFile(sessionId, fileSize,
                                    request, startCallback, tailCallback, listener), "fileSyncLossPkgStop");
                        }
                    } else {
                        resending = false;
                        int payloadLen = TntBleCommUtils.getInstance().readUint8(data, index);
                        index += 1;
                        // Clamps the length byte to the bytes present. For example, length 20,
                        // index 10 and declared 15 copies 10 bytes.
                        int actualLen = index + payloadLen > data.length ? data.length - index : payloadLen;
                        byte[] payload = new byte[actualLen];
                        System.arraycopy(data, index, payload, 0, actualLen);
                        // Advances by the copied length, so a truncated packet shows up as a gap
                        // on the next packet.
                        expectedPosition += actualLen;
                        listener.onData(payload, position);
                    }
                }
            }
        } else {
            int responseCode = TntBleCommUtils.getInstance().readUint16(data, index);
            SyncFileHeadRsp headRsp = null;
            SyncFileTailRsp tailRsp = null;
            if (responseCode == 28) {
                try {
                    headRsp = new SyncFileHeadRsp(data);
                } catch (Exception err) {
                    PenLog.error("BleAgentImpl", err, "---SyncFileHeadRsp---(%s)", err.getLocalizedMessage());
                }
                boolean retry = false;
                // headRsp is null if parsing failed. A failed or nonzero-status head is always
                // passed to startCallback, even during a resend, while a good head is withheld
                // during a resend.
                if (headRsp == null || headRsp.getStatus() > 0) {
                    BleAgentImpl.getBleOperation(agent).removeResponse(29);
                    retry = true;
                }
                if (!resending || retry) {
                    BleError callback = startCallback;
                    if (callback != null) {
                        callback.onCallback(headRsp);
                    }
                }
            } else if (responseCode == 29) {
                // A tail is final only with no location read pending and some data accepted.
                // Otherwise it counts as an early stop and restarts once from expectedPosition.
                if (!BleAgentImpl.isStatisticsPending(agent) && expectedPosition != startOffset) {
                    BleAgentImpl.getBleOperation(agent).removeResponse(29);
                    if (tailCallback != null) {
                        try {
                            tailRsp = new SyncFileTailRsp(data);
                        } catch (Exception err) {
                            PenLog.error("BleAgentImpl", err, "---SyncFileTailRsp---(%s)", err.getLocalizedMessage());
                        }
                        SyncFileTailRsp finalTailRsp = tailRsp;
                        // Runs on another thread. tailRsp is null if parsing failed.
                        AsyncUtils.runAsyncNamed(() -> invokeCallback(tailCallback, finalTailRsp), "syncFileTailRsp");
                    }
                } else if (beginStopping()) {
                    stopTimeout();
                    AsyncUtils.runAsyncNamed(() -> restartSyncFile(sessionId, fileSize, request,
                            startCallback, tailCallback, listener), "syncFileStart");
                }
            }
        }
    }

    public final void restartAfterWait(long sessionId, long fileSize, BleCallback request,
                                       BleError startCallback, BleError tailCallback, FileSyncListener listener) {
        BleAgentImpl.syncWithDeviceOf(agent, sessionId, expectedPosition, fileSize, true,
                request, startCallback, tailCallback, listener);
    }

    /**
     * Counts down in 10 ms steps until timeoutMs drops below zero, about 5 s after the last reset.
     * It returns early once stopTimeout clears the executor. Interrupts are logged and the count
     * continues.
     */
    public final void waitForTimeout(long sessionId, long fileSize, BleCallback request,
                                     BleError startCallback, BleError tailCallback, FileSyncListener listener) {
        while (timeoutMs >= 0L) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                PenLog.error("BleAgentImpl", e);
            }
            // startTimeout may set this back to 5000 meanwhile, which extends the wait.
            timeoutMs -= 10L;
            ThreadPoolExecutor executor = timeoutExecutor;
            if (executor == null || executor.isShutdown()) {
                return;
            }
        }
        // On expiry, it restarts only while the location read is still unanswered and no other
        // path has begun stopping.
        if (BleAgentImpl.isStatisticsPending(agent)) {
            ThreadPoolExecutor executor = timeoutExecutor;
            if (executor != null && !executor.isShutdown()) {
                if (!beginStopping()) {
                    return;
                }
                BleAgentImpl.logDebugOf(agent, "---handleMessage isPacketLossStopSync---");
                AsyncUtils.runAsyncNamed(() -> restartAfterWait(sessionId, fileSize, request,
                        startCallback, tailCallback, listener), "syncFileStart");
            }
        }
        stopTimeout();
    }

    /**
     * This and the other restart methods all resume at expectedPosition with the resend flag true.
     */
    public final void restartSyncFile(long sessionId, long fileSize, BleCallback request,
                                      BleError startCallback, BleError tailCallback, FileSyncListener listener) {
        BleAgentImpl.syncWithDeviceOf(agent, sessionId, expectedPosition, fileSize, true,
                request, startCallback, tailCallback, listener);
    }

    public final void retrySyncFile(long sessionId, long fileSize, BleCallback request,
                                    BleError startCallback, BleError tailCallback, FileSyncListener listener) {
        BleAgentImpl.syncWithDeviceOf(agent, sessionId, expectedPosition, fileSize, true,
                request, startCallback, tailCallback, listener);
    }

    public final void retrySyncFileStart(long sessionId, long fileSize, BleCallback request,
                                         BleError startCallback, BleError tailCallback, FileSyncListener listener) {
        BleAgentImpl.syncWithDeviceOf(agent, sessionId, expectedPosition, fileSize, true,
                request, startCallback, tailCallback, listener);
    }

    public final void onSyncReady(long sessionId, long fileSize, BleCallback request,
                                  BleError startCallback, BleError tailCallback, FileSyncListener listener,
                                  SyncRecFileStopRsp response) {
        // Reply to the location read. Only the first of this, the timeout and the packet paths
        // performs the restart.
        if (!beginStopping()) {
            return;
        }
        stopTimeout();
        AsyncUtils.runAsyncNamed(() -> retrySyncFileStart(sessionId, fileSize, request,
                startCallback, tailCallback, listener), "syncFileStart");
    }

    /**
     * Asks for the location and marks it pending, then starts the watch. Whichever comes first,
     * the reply or the 5 s timeout, restarts the sync.
     */
    public final void requestSyncFile(long sessionId, long fileSize, BleCallback request,
                                      BleError startCallback, BleError tailCallback, FileSyncListener listener) {
        BleError stopCallback = response -> onSyncReady(sessionId, fileSize, request,
                startCallback, tailCallback, listener, (SyncRecFileStopRsp) response);
        agent.stopSyncFile(null, stopCallback);
        BleAgentImpl.setStatisticsPending(agent, true);
        startTimeout();
    }

    public synchronized void startTimeout() {
        timeoutMs = 5000L;
        // At most one watcher thread runs. A repeat call only resets the countdown.
        if (timeoutExecutor == null) {
            timeoutExecutor = AsyncUtils.createExecutor("TimeoutSyncFileStop");
            timeoutExecutor.execute(timeoutTask);
        }
    }

    /**
     * Shutdown makes the running watcher exit within one 10 ms step. Clearing the field lets a
     * later startTimeout create a new one.
     */
    public synchronized void stopTimeout() {
        ThreadPoolExecutor executor = timeoutExecutor;
        if (executor != null) {
            executor.shutdown();
            timeoutExecutor = null;
        }
    }

    private synchronized boolean beginStopping() {
        if (stopping) {
            return false;
        }
        stopping = true;
        return true;
    }
}
