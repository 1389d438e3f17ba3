package callback;

/**
 * Result of handing a command to the BLE layer: true when it was sent.
 */
public interface BleCallback {
    void onCallback(boolean success);
}
