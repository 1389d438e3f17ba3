package connection

import ai.albeto.android.albeto.anew.pages.device.connect.DeviceConnectionFragment
import permissionresult.PermissionResultCallback
import s.DeviceViewAction

/** The answer to the connect screen's Bluetooth permissions: granted, the scan starts. */
class PermissionCallback(private val fragment: DeviceConnectionFragment) : PermissionResultCallback {
    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (allGranted) {
            fragment.viewModel.onDispatch(DeviceViewAction.StartScan)
            fragment.viewModel.scope.signal()
        }
    }
}
