/*
 * Names the connection states; GlobalDeviceState.connectionMode starts at OFFLINE.
 */
package ai.albeto.android.albeto.anew.data

enum class ConnectionMode {
    BLE_CONNECTING,
    BLE_CONNECTED,
    WIFI_BACK_BLE,
    WIFI_CONNECTING,
    WIFI_CONNECTED,
    OFFLINE,
}
