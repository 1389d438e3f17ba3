package r

/** What the device page asks its view model to do. */
sealed class MyDeviceAction {
    data class StartFotaPush(val filePath: String) : MyDeviceAction()
    object Refresh : MyDeviceAction()
    object DownloadLatest : MyDeviceAction()
    object Disconnect : MyDeviceAction()
    data class Unbind(val sn: String) : MyDeviceAction()
    object ResetState : MyDeviceAction()
}
