/*
 * Enumerates Bluetooth working states, covering both the adapter power cycle and the connection
 * lifecycle.
 */
package ai.albeto.android.albeto.dataSource.recorderDevice.status

/**
 * @description 设备蓝牙的工作状态
 */
enum class CHBluetoothStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    DISCONNECTING,
    NONE,
    OFF,
    ON,
    TURNING_OFF,
    TURNING_ON
}
