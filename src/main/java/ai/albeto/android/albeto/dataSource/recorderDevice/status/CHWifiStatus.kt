package ai.albeto.android.albeto.dataSource.recorderDevice.status

/**
 * @description 当前WIFI的状态
 * NONE 无状态
 * OFF WIFI关闭状态
 * ON WIFI开启状态
 * TURNING_OFF WIFI正在关闭中
 * TURNING_ON WIFI正在开启中
 */
enum class CHWifiStatus {
    /**
     * Unlike CHBluetoothStatus, there are no connection states, only NONE and power states.
     */
    NONE,
    OFF,
    ON,
    TURNING_OFF,
    TURNING_ON
}
