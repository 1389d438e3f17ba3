/*
 * When called with an event string, it reads the recorder that TntManager reports as connected. If
 * that recorder is a CHRecorderDevice, it sends the recorder's serial number, MAC address, version
 * code and bind token to deviceRepository.updateBindDevice on the IO dispatcher.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.dataSource.recorderDevice.CHRecorderDevice
import ai.albeto.android.albeto.util.manager.TntManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog

class UpdateCurBindDeviceInfoListener(private val activity: DashboardActivity) : Function1<String, Unit> {
    override fun invoke(it: String) {
        AppLog.log("UPDATE_CUR_BIND_DEVICE_INFO:[$it]")
        // The string argument is only logged. The device data comes from whatever is connected
        // when the coroutine runs.
        GlobalScope.launch(Dispatchers.IO) {
            val recorder = TntManager.getInstance().currentConnectedDevice?.device
            // When no device is connected, or the device has another type, nothing is sent.
            if (recorder is CHRecorderDevice) {
                val body = DeviceBean.DeviceBody(
                    recorder.serialNumber,
                    recorder.macAddress,
                    recorder.versionCode.toString(),
                    recorder.bindToken
                )
                activity.deviceRepository.updateBindDevice(body)
            }
        }
    }
}
