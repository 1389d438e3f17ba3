package y

import ai.albeto.android.albeto.common.dataSource.device.entity.DeviceConnectModeStatus

/** The home screen's state: the recorder's connection. */
data class HomeState(val deviceState: DeviceConnectModeStatus = DeviceConnectModeStatus())
