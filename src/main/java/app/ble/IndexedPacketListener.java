package app.ble;

/**
 * Same as PacketListener, but each packet also carries its sequence number.
 */
public interface IndexedPacketListener {
    void onPacket(byte[] data, int sequence);
}
