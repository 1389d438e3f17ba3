/*
 * Names whether a device link uses Bluetooth, Wi-Fi, or both together.
 */
package ai.albeto.android.albeto.dataSource.recorderDevice

/**
 * 连接类型：可以是纯连接蓝牙，也可以是连接Wi-Fi
 */
enum class ConnectionGenreModel {
    BLUETOOTH, WIFI, BLUETOOTH_AND_WIFI
}
