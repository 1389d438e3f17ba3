package ai.albeto.android.albeto.dataSource.recorderDevice.status

/**
 * @description wifi连接设备失败类型
 * CONNECT_WIFI_FAILED_TIMEOUT 设备连接失败：wifi连接设备超时
 * CONNECT_WIFI_FAILED_APP_KEY_NOT_MATCH    设备连接失败：设备绑定其他APP_KEY
 * CONNECT_WIFI_FAILED_WIFI_CONNECT_FAIL   设备连接失败：wifi连接失败
 * CONNECT_WIFI_FAILED_HANDSHAKE_FAIL        设备连接失败：Wi-Fi握手失败
 * CONNECT_WIFI_FAILED_SERVER_PORT_USED  WIFI 服务器端口号占用
 */
enum class CHConnectWifiFailed {
    /**
     * The declaration order is alphabetical and differs from the doc list; ordinals follow the
     * declaration.
     */
    CONNECT_WIFI_FAILED_APP_KEY_NOT_MATCH,
    CONNECT_WIFI_FAILED_HANDSHAKE_FAIL,
    /**
     * Documented as the Wi-Fi server port already being in use, not as a link failure.
     */
    CONNECT_WIFI_FAILED_SERVER_PORT_USED,
    CONNECT_WIFI_FAILED_TIMEOUT,
    CONNECT_WIFI_FAILED_WIFI_CONNECT_FAIL
}
