package app.ble;

import java.util.UUID;

/**
 * GATT UUIDs used to talk to the device.
 */
public interface BleUuids {

    /**
     * Sync service UUID.
     */
    UUID SYNC_SERVICE_UUID = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");

    /**
     * Sync write characteristic UUID.
     */
    UUID WRITE_CHAR_UUID = UUID.fromString("00002BB0-0000-1000-8000-00805f9b34fb");

    /**
     * Sync notify characteristic UUID.
     */
    UUID NOTIFY_CHAR_UUID = UUID.fromString("00002BB1-0000-1000-8000-00805f9b34fb");

    /**
     * Battery service UUID.
     */
    UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    /**
     * Battery level characteristic UUID.
     */
    UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * Client configuration descriptor UUID for notifications.
     */
    UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
