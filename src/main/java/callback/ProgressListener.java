package callback;

/**
 * Receives each parsed data packet of a transfer in progress.
 */
public interface ProgressListener {
    void onProgress(Object rsp);
}
