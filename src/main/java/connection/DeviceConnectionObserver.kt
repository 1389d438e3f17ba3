/*
 * Turns the connect screen's live data into UI, with one instance per stream told apart by kind.
 * For an event, each case fills the fragment's one shared tip dialog with a title, message, button
 * text and listeners. The dialog is then shown if it is not already open. A bind success skips the
 * dialog and leaves the screen instead.
 */
package connection

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.device.connect.CloudBoundDeviceFailedClearAction
import ai.albeto.android.albeto.anew.pages.device.connect.CloudBoundNetworkErrorClearAction
import ai.albeto.android.albeto.anew.pages.device.connect.ConnectFailedClearAction
import ai.albeto.android.albeto.anew.pages.device.connect.ConnectFailedLogAction
import ai.albeto.android.albeto.anew.pages.device.connect.ConnectFailedRetryClearAction
import ai.albeto.android.albeto.anew.pages.device.connect.DeviceConnectionFragment
import ai.albeto.android.albeto.anew.pages.device.connect.DeviceLostClearAction
import ai.albeto.android.albeto.anew.pages.device.connect.DeviceLostLogAction
import androidx.lifecycle.Observer
import s.DeviceConnectionEvent

/**
 * The connect screen's two observers: [kind] 0 the model's events (a failed connect or bind, or
 * Bluetooth turned off, shown in the screen's tip dialog, whose button clears the list and scans
 * again; a bind that succeeded closes the screen), 1 its scan scope (scanning or not).
 */
class DeviceConnectionObserver(private val fragment: DeviceConnectionFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Any kind other than 1 is read as the event stream.
        if (kind == 1) {
            // Only the Boolean true turns scanning on; null or any other value counts as not
            // scanning.
            fragment.setScanning(value == true)
            return
        }
        // The same dialog object serves every event, so each case overwrites the texts the
        // previous event set.
        val dialog = fragment.mTipsButtonDialog
        when (value) {
            is DeviceConnectionEvent.ConnectFailed -> {
                dialog.setTitleRes(R.string.myDevice_ConnectFailed)
                dialog.setMessageRes(R.string.myDevice_ConnectFailedTips)
                dialog.setCompleteTextRes(R.string.connect_TryAgain)
                dialog.setOnCompleteListener(ConnectFailedRetryClearAction(fragment))
                dialog.setOnLinkClickListener(ConnectFailedLogAction)
                dialog.cancelListener = ConnectFailedClearAction(fragment)
            }
            is DeviceConnectionEvent.BindingConflict -> {
                dialog.setTitleRes(R.string.connect_ConnectionFails)
                dialog.setMessageRes(R.string.connect_TheDeviceIsBoundToAnotherAccount)
                dialog.setCompleteTextRes(R.string.myDevice_ISee)
                dialog.setOnCompleteListener(CloudBoundDeviceFailedClearAction(fragment))
            }
            is DeviceConnectionEvent.ShowError -> {
                dialog.setTitleRes(R.string.connect_ConnectionFails)
                dialog.setMessageText(value.message)
                dialog.setCompleteTextRes(R.string.myDevice_ISee)
                dialog.setOnCompleteListener(CloudBoundNetworkErrorClearAction(fragment))
            }
            is DeviceConnectionEvent.BleEnabledChanged -> {
                // Bluetooth coming back on needs no dialog, so only the off case goes on to fill
                // it.
                if (value.enabled) return
                dialog.setTitleRes(R.string.connect_BluetoothIsOff)
                dialog.setMessageRes(R.string.myDevice_ConnectFailedTips)
                dialog.setCompleteTextRes(R.string.myDevice_ISee)
                dialog.setOnCompleteListener(DeviceLostClearAction(fragment))
                dialog.setOnLinkClickListener(DeviceLostLogAction)
            }
            is DeviceConnectionEvent.BindSuccess -> {
                // The membership dialog opens only when the bind carried a membership type; the
                // exit follows either way.
                if (value.membershipType != null) fragment.mBindMemberShipDialog.show()
                fragment.stopSearchAndExit()
                // Returns before the shared show step, so the tip dialog never opens on a
                // successful bind.
                return
            }
            else -> return
        }
        // Only the four dialog cases reach this line. The check keeps an already open dialog from
        // being shown again while its content is swapped.
        if (!dialog.isShowing) dialog.show()
    }
}
