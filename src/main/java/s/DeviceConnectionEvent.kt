package s

import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectBleFailed

/** The connect screen's one-shot events. */
sealed class DeviceConnectionEvent {
    data class BleEnabledChanged(val enabled: Boolean) : DeviceConnectionEvent()

    /** The pen is bound to another account. */
    object BindingConflict : DeviceConnectionEvent()

    data class ShowError(val message: String) : DeviceConnectionEvent()

    data class ConnectFailed(val type: CHConnectBleFailed) : DeviceConnectionEvent()

    /** The pen is bound; the membership type the bind granted (null: none told). */
    data class BindSuccess(val membershipType: String?) : DeviceConnectionEvent()
}
