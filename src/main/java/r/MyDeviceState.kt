package r

import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.anew.pages.device.MyDeviceLoading
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHOtaPushError

/**
 * The device page's state: what the view model posts (the firmware check, download and push, the
 * unbind) and what the page reads to lock its rows (a disconnect, unbind or restore under way,
 * the pen recording or syncing, its Wi-Fi up).
 */
data class MyDeviceState(
    val isLoading: Boolean = false,
    val hasNewVersion: Boolean = false,
    val latestVersion: DeviceBean.VersionBody? = null,
    val otaProgress: Double = 0.0,
    val errorStatus: Int? = null,
    val deviceSerialNum: String = "",
    val otaError: CHOtaPushError? = null,
    val isUnbound: Boolean = false,
    val loading: Pair<MyDeviceLoading, Boolean>? = null,
    val isDisconnecting: Boolean = false,
    val isUnbinding: Boolean = false,
    val isRestoring: Boolean = false,
    val isRecording: Boolean = false,
    val isSyncing: Boolean = false,
    val isWifiConnected: Boolean = false,
)
