package ai.albeto.android.albeto.dataSource.recorderDevice.status

/**
 * @description OTA升级错误类型
 * OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL OTA 升级失败: 发送蓝牙指令失败
 * OTA_PUSH_ERROR_DEVICE_SPACE_LOW OTA 升级失败: 设备存储空间不足
 * OTA_PUSH_ERROR_BT_DISCONNECT OTA 升级失败: 蓝牙断开
 * OTA_PUSH_ERROR_DEVICE_MODE_NOT_MATCH OTA 升级失败: 设备模式不匹配
 * OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE  OTA 升级失败:文件过大
 * OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT 升级失败: 设备写入次数过多
 * OTA_PUSH_ERROR_SEND_BLE_FAIL OTA 升级失败:发送蓝牙指令失败
 * OTA_PUSH_ERROR_DEVICE_RECORDING OTA 升级失败:设备正在录音
 * OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH  OTA 升级失败: 设备版本号不匹配
 * OTA_PUSH_ERROR_DEVICE_U_DISK_MODE OTA 升级失败: 设备已处于U 盘模式
 * OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL OTA 升级失败: 升级失败
 * OTA_PUSH_ERROR_WORKING_NOW  操作失败：设备忙碌中
 * OTA_PUSH_ERROR_USER_INTERRUPT OTA 升级失败: 用户主动中断
 * OTA_PUSH_ERROR_FILE_ERROR  OTA 升级失败: OTA 文件错误
 * OTA_PUSH_ERROR_RESTART OTA 升级失败: 终端重启导致升级失败
 * OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL OTA 升级失败: 设备端flash 失败
 * OTA_PUSH_ERROR_FILE_NOT_EXISTS OTA 升级失败: 文件不存在
 * OTA_PUSH_ERROR_G101_NO_CHARGING  G101 升级失败：设备未充电
 * OTA_PUSH_ERROR_G101_POWER_LOW  G101 升级失败：设备电量低
 * OTA_PUSH_ERROR_G101_MODE_TRANS G101 升级失败: 当前模式不支持OTA
 */
enum class CHOtaPushError {
    /**
     * Alphabetical up to WORKING_NOW; the G101 constants are added after it.
     */
    OTA_PUSH_ERROR_BT_DISCONNECT,
    OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL,
    OTA_PUSH_ERROR_DEVICE_MODE_NOT_MATCH,
    OTA_PUSH_ERROR_DEVICE_RECORDING,
    OTA_PUSH_ERROR_DEVICE_SPACE_LOW,
    OTA_PUSH_ERROR_DEVICE_U_DISK_MODE,
    OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL,
    OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH,
    OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT,
    OTA_PUSH_ERROR_FILE_ERROR,
    OTA_PUSH_ERROR_FILE_NOT_EXISTS,
    OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE,
    OTA_PUSH_ERROR_RESTART,
    /**
     * SEND_BLE_COMMAND_FAIL and SEND_BLE_FAIL have the same documented meaning but are separate
     * values.
     */
    OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL,
    OTA_PUSH_ERROR_SEND_BLE_FAIL,
    OTA_PUSH_ERROR_USER_INTERRUPT,
    /**
     * Documented as a generic device-busy failure rather than an upgrade failure.
     */
    OTA_PUSH_ERROR_WORKING_NOW,
    /**
     * The G101 errors are documented for that device only and cover charging, battery level and
     * mode.
     */
    OTA_PUSH_ERROR_G101_NO_CHARGING,
    OTA_PUSH_ERROR_G101_POWER_LOW,
    OTA_PUSH_ERROR_G101_MODE_TRANS
}
