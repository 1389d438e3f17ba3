package command;

import wifi.ResponseCallback;

/**
 * One message queued for the Wi-Fi socket, with the reply types it waits for and the callback
 * that gets the reply. A request still unsent 1 s after it was made counts as timed out.
 */
public class SendRequest {
    public final int[] types;
    public final byte[] data;
    public final boolean async;
    public final ResponseCallback callback;
    public final long createdAt = System.currentTimeMillis();

    public SendRequest(int[] types, byte[] data, boolean async, ResponseCallback callback) {
        this.types = types;
        this.data = data;
        this.async = async;
        this.callback = callback;
    }

    /** A message that expects no reply. */
    public SendRequest(byte[] data) {
        this(new int[]{}, data, false, null);
    }

    public int[] getTypes() {
        return types;
    }

    public byte[] getData() {
        return data;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public boolean isAsync() {
        return async;
    }

    public boolean isTimedOut() {
        return System.currentTimeMillis() - createdAt >= 1000;
    }
}
