package callback;

/**
 * Receives the device's parsed reply to a command, or null when it could not be parsed.
 */
public interface BleError {
    void onCallback(Object rsp);
}
