package callback;

/**
 * Firmware push progress in percent (0 to 100).
 */
public interface ProgressCallback {
    void otaPushProgress(double progress);
}
