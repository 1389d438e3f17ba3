package callback;

/**
 * Receives the parsed reply to a Wi-Fi request, or null when it could not be parsed.
 */
public interface SyncCallback {
    void onResult(Object result);
}
