package sync;

/**
 * Receives the bytes of a file being synced from the pen, in order, with their position in the
 * file, or the code of an empty packet that ended the transfer.
 */
public interface FileSyncListener {
    void onData(byte[] payload, long position);

    void onError(int code);
}
