package ai.albeto.android.albeto.common.dataSource.device.entity

import ai.albeto.android.albeto.anew.data.ConnectionMode

/** How the recorder is joined to the app at one moment (the home screen's device state). */
data class DeviceConnectModeStatus(val mode: ConnectionMode = ConnectionMode.OFFLINE)
