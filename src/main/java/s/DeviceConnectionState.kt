package s

import recorder.RecorderDevice

/** The connect screen's state: a bind under way, and the pens the scan found. */
data class DeviceConnectionState(
    val isLoading: Boolean = false,
    val deviceList: List<RecorderDevice> = emptyList(),
)
