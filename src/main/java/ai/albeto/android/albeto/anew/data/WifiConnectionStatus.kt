/*
 * Names the stages a WiFi connection status can take, NONE through BLE_OFFLINE.
 */
package ai.albeto.android.albeto.anew.data

enum class WifiConnectionStatus {
    NONE,
    INITIATED,
    CONNECTING,
    CONNECTED,
    BLE_OFFLINE,
}
