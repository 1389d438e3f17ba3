package s

import recorder.RecorderDevice

/** What the connect screen asks its view model to do. */
sealed class DeviceViewAction {
    object ResetBinding : DeviceViewAction()
    object StartScan : DeviceViewAction()
    object StopScan : DeviceViewAction()
    object ClearDevices : DeviceViewAction()
    data class BindDevice(val device: RecorderDevice) : DeviceViewAction()
}
