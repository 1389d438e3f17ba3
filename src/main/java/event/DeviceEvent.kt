package event

import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectBleFailed

/** The device list's one-shot events. */
sealed class DeviceEvent {
    /** A connect to a listed pen failed (or timed out). */
    data class ConnectFailed(val type: CHConnectBleFailed) : DeviceEvent()
}
