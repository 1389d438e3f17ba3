/*
 * Forwards OTA push callbacks from the BLE SDK to every listener registered on the RecorderManager
 * singleton. Progress, speed, errors and completion are each logged and then passed to the
 * listeners in list order. Errors are mapped one-to-one from the SDK's OtaPushError to the app's
 * CHOtaPushError, so listeners see only app types. A null error is only logged. The manager is
 * looked up again on each callback instead of being held.
 */
package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHOtaPushError
import logging.AppLog
import blecallback.PushCallback
import com.torsatec.penblesdk.Constants.OtaPushError

internal class OtaPushListener : PushCallback {

    override fun onPushProgress(progress: Double) {
        AppLog.d("推送进度 $progress")
        val manager = RecorderManager.getInstance()
        if (manager.listeners.isNotEmpty()) {
            for (listener in manager.listeners) {
                listener.onOtaPushProgress(progress)
            }
        }
    }

    /**
     * implTime is passed through unchanged next to the speed, which the log labels KB/s.
     */
    override fun onPushSpeed(speed: Double, implTime: Double) {
        AppLog.d("推送速度 KB/s $speed $implTime")
        val manager = RecorderManager.getInstance()
        if (manager.listeners.isNotEmpty()) {
            for (listener in manager.listeners) {
                listener.onOtaPushSpeed(speed, implTime)
            }
        }
    }

    override fun onPushError(pushError: OtaPushError?) {
        AppLog.e("Push出错 $pushError")
        pushError?.let {
            val manager = RecorderManager.getInstance()
            // SDK 错误类型映射为应用内错误类型
            val error = when (it) {
                OtaPushError.OTA_PUSH_ERROR_BT_DISCONNECT -> CHOtaPushError.OTA_PUSH_ERROR_BT_DISCONNECT
                OtaPushError.OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL
                OtaPushError.OTA_PUSH_ERROR_DEVICE_MODE_NOT_MATCH -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_MODE_NOT_MATCH
                OtaPushError.OTA_PUSH_ERROR_DEVICE_RECORDING -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_RECORDING
                OtaPushError.OTA_PUSH_ERROR_DEVICE_SPACE_LOW -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_SPACE_LOW
                OtaPushError.OTA_PUSH_ERROR_DEVICE_U_DISK_MODE -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_U_DISK_MODE
                OtaPushError.OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL
                OtaPushError.OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH
                OtaPushError.OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT
                OtaPushError.OTA_PUSH_ERROR_FILE_ERROR -> CHOtaPushError.OTA_PUSH_ERROR_FILE_ERROR
                OtaPushError.OTA_PUSH_ERROR_FILE_NOT_EXISTS -> CHOtaPushError.OTA_PUSH_ERROR_FILE_NOT_EXISTS
                OtaPushError.OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE -> CHOtaPushError.OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE
                OtaPushError.OTA_PUSH_ERROR_RESTART -> CHOtaPushError.OTA_PUSH_ERROR_RESTART
                OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL -> CHOtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL
                OtaPushError.OTA_PUSH_ERROR_SEND_BLE_FAIL -> CHOtaPushError.OTA_PUSH_ERROR_SEND_BLE_FAIL
                OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT -> CHOtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT
                OtaPushError.OTA_PUSH_ERROR_WORKING_NOW -> CHOtaPushError.OTA_PUSH_ERROR_WORKING_NOW
                OtaPushError.OTA_PUSH_ERROR_G101_NO_CHARGING -> CHOtaPushError.OTA_PUSH_ERROR_G101_NO_CHARGING
                OtaPushError.OTA_PUSH_ERROR_G101_POWER_LOW -> CHOtaPushError.OTA_PUSH_ERROR_G101_POWER_LOW
                OtaPushError.OTA_PUSH_ERROR_G101_MODE_TRANS -> CHOtaPushError.OTA_PUSH_ERROR_G101_MODE_TRANS
            }
            if (manager.listeners.isNotEmpty()) {
                for (listener in manager.listeners) {
                    listener.onOtaPushError(error)
                }
            }
        }
    }

    /**
     * This only signals that the package was sent. The device upgrades afterwards, and no upgrade
     * result is reported here.
     */
    override fun onPushComplete() {
        AppLog.d("Ota包发送完成，等待设备升级")
        val manager = RecorderManager.getInstance()
        if (manager.listeners.isNotEmpty()) {
            for (listener in manager.listeners) {
                listener.onOtaPushComplete()
            }
        }
    }
}
