package ai.albeto.android.albeto.dataSource.recorderDevice.status

/**
 * @description 蓝牙连接设备失败类型
 * CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH  设备连接失败 配对失败：设备绑定其他APP_KEY
 * CONNECT_BLE_FAILED_BLE_CONNECT_FAIL  设备连接失败 配对失败：蓝牙连接失败
 * CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL      设备连接失败 配对失败：蓝牙发送握手指令失败
 * CONNECT_BLE_FAILED_HANDSHAKE_FAIL      设备连接失败：配对超时（配对不成功）
 * CONNECT_BLE_FAILED_HANDSHAKE_FAIL_DEVICE_RECORDING      设备连接失败 配对失败：设备在录音中
 * CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE           设备连接失败 配对失败：用户拒绝授权
 * CONNECT_BLE_FAILED_SN_NOT_MATCH         设备连接失败 配对失败：设备不匹配
 * CONNECT_BLE_FAILED_SYNC_TIME_FAIL       设备连接失败 配对失败：同步时间失败
 * CONNECT_BLE_FAILED_TIMEOUT              设备连接失败：蓝牙连接超时
 * CONNECT_BLE_FAILED_UUID_IS_EMPTY        设备连接失败：设备特征值为空
 * CONNECT_BLE_FAILED_HANDSHAKE_FAIL_MODE_NOT_MATCH     设备连接失败 配对失败：设备模式不匹配
 * CONNECT_BLE_TOKEN_NOT_MATCH      设备连接失败 token不匹配
 * CONNECT_BLE_SSN_FAILED           配对失败：SSN获取失败
 */
enum class CHConnectBleFailed {
    /**
     * The first ten constants are alphabetical; the last three are added after that run.
     */
    CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH,
    CONNECT_BLE_FAILED_BLE_CONNECT_FAIL,
    CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL,
    /**
     * HANDSHAKE_FAIL is documented as a pairing timeout, separate from TIMEOUT, the Bluetooth
     * connection timeout.
     */
    CONNECT_BLE_FAILED_HANDSHAKE_FAIL,
    CONNECT_BLE_FAILED_HANDSHAKE_FAIL_DEVICE_RECORDING,
    CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE,
    CONNECT_BLE_FAILED_SN_NOT_MATCH,
    CONNECT_BLE_FAILED_SYNC_TIME_FAIL,
    CONNECT_BLE_FAILED_TIMEOUT,
    CONNECT_BLE_FAILED_UUID_IS_EMPTY,
    /**
     * Adding new constants after these keeps existing ordinals unchanged.
     */
    CONNECT_BLE_FAILED_HANDSHAKE_FAIL_MODE_NOT_MATCH,
    CONNECT_BLE_TOKEN_NOT_MATCH,
    CONNECT_BLE_SSN_FAILED
}
