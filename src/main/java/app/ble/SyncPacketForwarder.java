package app.ble;

import callback.BleCallback;
import callback.BleError;

import sync.FileSyncListener;

/**
 * Forwards indexed packets to the sync callback implementation.
 */
public final class SyncPacketForwarder implements IndexedPacketListener {

    /**
     * BLE agent that owns the sync callback.
     */
    public final BleAgentImpl agent;

    /**
     * Whether the request is a resend.
     */
    public final boolean resend;

    /**
     * Sync session id.
     */
    public final long sessionId;

    /**
     * Requested file offset.
     */
    public final long fileOffset;

    /**
     * File size in bytes.
     */
    public final long fileSize;

    /**
     * File request callback.
     */
    public final BleCallback fileRequest;

    /**
     * Callback invoked on sync start responses.
     */
    public final BleError startCallback;

    /**
     * Callback invoked on sync tail responses.
     */
    public final BleError tailCallback;

    /**
     * Listener invoked for sync events.
     */
    public final FileSyncListener listener;

    /**
     * Holds the arguments of one sync request so each packet reaches the agent together with the
     * request it belongs to.
     */
    public SyncPacketForwarder(BleAgentImpl agent, boolean resend, long sessionId,
                               long fileOffset, long fileSize, BleCallback fileRequest,
                               BleError startCallback, BleError tailCallback, FileSyncListener listener) {
        this.agent = agent;
        this.resend = resend;
        this.sessionId = sessionId;
        this.fileOffset = fileOffset;
        this.fileSize = fileSize;
        this.fileRequest = fileRequest;
        this.startCallback = startCallback;
        this.tailCallback = tailCallback;
        this.listener = listener;
    }

    @Override
    public final void onPacket(byte[] data, int sequence) {
        // Passes the captured values unchanged with every packet and keeps no state of its own
        // between packets.
        BleAgentImpl.onSyncCallbackOf(agent, resend, sessionId, fileOffset, fileSize,
                fileRequest, startCallback, tailCallback, listener, data, sequence);
    }
}
