package app.ble;

/**
 * Callback invoked for a single incoming BLE packet.
 */
public interface PacketListener {

    /**
     * Receives an incoming BLE packet to process.
     *
     * @param data packet payload
     */
    void onPacket(byte[] data);
}
