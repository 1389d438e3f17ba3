/*
 * Drives the device-pairing screen: it scans for recorder devices over Bluetooth, connects to the
 * one the user picks, and then registers it with the cloud account. UI actions come in through
 * onDispatch. Results come back through a RecorderDeviceListener registered on RecorderManager,
 * whose callbacks update the shared fields selectedDevice, inForceBinding and bindStatus and post
 * to the state and events LiveData. When the device rejects the local token, the code fetches a
 * server token, reconnects and depairs, then reconnects again with the local token, and only that
 * last connection triggers the cloud bind.
 */
package ai.albeto.android.albeto.anew.pages.device.connect

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.anew.api.repository.DeviceRepository
import ai.albeto.android.albeto.anew.manager.BluetoothDeviceSearchManager
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.dataSource.recorderDevice.CHRecorderDevice
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHBluetoothStatus
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectBleFailed
import ai.albeto.android.albeto.util.helper.RecordingPenStateHelper
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import recorder.RecorderDevice
import app.ble.response.BaseRsp
import j1.BleResponseOk
import analytics.Analytics
import logging.AppLog
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dispatchers.CoroutineDispatchers
import livedata.SingleLiveEvent
import q1.ViewModelScopes
import s.DeviceConnectionEvent
import s.DeviceConnectionState
import s.DeviceViewAction
import ai.albeto.android.albeto.common.util.JsonUtils
import livedata.postEvent
import livedata.postState
import listener.RecorderDeviceListener

@Suppress("IfThenToSafeAccess")
class DeviceConnectionViewModel(val dispatchers: CoroutineDispatchers,
                                private val deviceRepository: DeviceRepository) : BaseViewModel(dispatchers) {

    val scope = ViewModelScopes.create()

    /**
     * Lasting screen state (loading flag, scanned device list), updated with postState so
     * background coroutines can write it; observers get it through the read-only state property.
     */
    private val _state = MutableLiveData(DeviceConnectionState())
    val state = _state as  LiveData<DeviceConnectionState>

    /**
     * One-shot outcomes such as success, conflict or error, which observers should handle once
     * rather than re-read on every observation.
     */
    private val _events = SingleLiveEvent<DeviceConnectionEvent>()
    val events  = _events as LiveData<DeviceConnectionEvent>

    /** 用户选择绑定的设备 */
    private var selectedDevice: RecorderDevice? = null
    /**
     * True only between the server-token reconnect and the next BleResponseOk; it makes CONNECTED
     * depair instead of cloud-binding.
     */
    private var inForceBinding = false
    /** 绑定结果：0 成功，1 绑定失败需提示冲突，2 网络错误 */
    private var bindStatus = -1
    /**
     * Text shown with ShowError when bindStatus is 2. A bindStatus of -1 means no result is
     * waiting for the next BleResponseOk.
     */
    private var bindServerErrorMsg = ""

    fun onDispatch(action: DeviceViewAction) {
        when (action) {
            // Clearing the device makes any pending forced reconnect at the null checks below stop
            // without connecting.
            DeviceViewAction.ResetBinding -> { selectedDevice = null}
            DeviceViewAction.StartScan -> startScan()
            DeviceViewAction.StopScan -> stopScan()
            // Only empties the map; the posted device list stays stale until the next scan result
            // reposts it.
            DeviceViewAction.ClearDevices -> deviceMap.clear()
            is DeviceViewAction.BindDevice -> bindDevice(device = action.device)
        }
    }

    // 当前收集到的所有设备（原蓝牙设备）
    private val deviceMap = LinkedHashMap<String, RecorderDevice>()
    /**
     * 录音笔设备消息回调
     */
    private val chRecorderDeviceMessageResultDeviceListener = object : RecorderDeviceListener {
        override fun onBleEnabledChange(bleEnabled: Boolean) {
            _events.postEvent(DeviceConnectionEvent.BleEnabledChanged(bleEnabled))
        }

        override fun onResponseBLECallback(message: BaseRsp) {
            // When not force binding, a BleResponseOk is taken as the end of a bind attempt, and
            // the bindStatus stored by cloudBindDevice decides which event to post.
            if (message is BleResponseOk) {
                if (inForceBinding) {
                    inForceBinding = false
                    launchIo {
                        // Waits two seconds after the depair is acknowledged before reconnecting
                        // with the locally stored token.
                        delay(2000)
                        val device = selectedDevice ?: return@launchIo
                        val bindToken =  PreferencesUtil.getInstance().getString("username_key")
                        RecorderManager.getInstance().connectDevice(
                            device,
                            bindToken
                        )
                    }

                } else {
                    RecordingPenStateHelper.getInstance().clearPenState()
                    setLoadingState(false)
                    when (bindStatus) {
                        1 -> _events.postEvent(DeviceConnectionEvent.BindingConflict)
                        2 -> _events.postEvent(DeviceConnectionEvent.ShowError(bindServerErrorMsg))
                        else -> {}
                    }
                    // Reset so a later BleResponseOk does not repeat the same conflict or error
                    // event.
                    bindStatus = -1
                }
            }
        }

        override fun onBtStatusChange(sn: String, btStatus: CHBluetoothStatus) {
            AppLog.i("sn:[${sn}] status:[$btStatus]")
            when (btStatus) {
                CHBluetoothStatus.CONNECTING -> setLoadingState(true)
                CHBluetoothStatus.CONNECTED -> {
                    AppLog.i("onBtStatusChange inForceBinding:[$inForceBinding]")
                    if (inForceBinding) {
                        // A connection made with the server token is used only to depair; the
                        // reconnect happens after the BleResponseOk that follows.
                        TntManager.getInstance().depairDevice(true)
                    } else {
                        // The serial number is saved before the cloud bind, whatever that bind
                        // returns.
                        PreferencesUtil.getInstance().put("device_bind_sn_key", sn)
                        cloudBindDevice(sn)
                    }
                }
                else -> {}
            }
        }

        override fun onBleConnectFail(sn: String, connectBleFailed: CHConnectBleFailed) {
            AppLog.i("sn:[${sn}] connectFailed:[$connectBleFailed]")
            inForceBinding = false
            // Only a token mismatch is recoverable. Every other failure ends loading and reports
            // ConnectFailed.
            if (connectBleFailed == CHConnectBleFailed.CONNECT_BLE_TOKEN_NOT_MATCH) {
                // 令牌不匹配时获取绑定令牌后强制绑定
                launchIo {
                    val response = deviceRepository.getBindToken(sn)
                    if (response.isSuccess() && response is DeviceBean.GetBindTokenRsp) {
                        AppLog.i("token:[${response.data.token}] deviceModel:[${selectedDevice}]")
                        // If the user reset the selection meanwhile, nothing reconnects and
                        // loading is left as it was.
                        selectedDevice?.let {
                            delay(2000)
                            inForceBinding = true
                            RecorderManager.getInstance().connectDevice(it, response.data.token)
                        }
                    } else {
                        setLoadingState(false)
                        _events.postEvent(DeviceConnectionEvent.ConnectFailed(connectBleFailed))
                    }
                }
            } else {
                _state.postState { copy(isLoading = false) }
                _events.postEvent(DeviceConnectionEvent.ConnectFailed(connectBleFailed))
            }
        }

        override fun onScanBleDeviceReceiver(recorderDevice: RecorderDevice) {
            val device = (recorderDevice.device) as CHRecorderDevice
            // Only devices whose serial is non-empty and contains the substring "888" are kept;
            // others still cause the unchanged list to be reposted.
            if (device.sn.isNotEmpty() && device.sn.contains("888")) {
                // Keyed by name, so a second device named A replaces the first device named A
                // while keeping A's original position in the LinkedHashMap.
                deviceMap[device.name] = recorderDevice
            }
            val deviceList = deviceMap.values.toList()
            _state.postState { copy(deviceList = deviceList) }
        }
    }

    /**
     * 云端绑定设备
     */
    private fun cloudBindDevice(connectedSN: String) {
        launchIo {
            // Cleared so that no forced reconnect can reuse this device once the cloud bind has
            // started.
            selectedDevice = null
            val cloudBindDeviceList = JsonUtils.parseList(PreferencesUtil.getInstance().getString("cloud_bound_devices_key"),  DeviceBean.DeviceBody::class.java)
            // A serial already in the cached cloud list counts as bound without a network call,
            // and BindSuccess carries null membership.
            if (cloudBindDeviceList.any { it.sn == connectedSN  }) {
                AppLog.i("云端已存在绑定，直接绑定成功")
                bindStatus = 0
                setLoadingState(false)
                _events.postEvent(DeviceConnectionEvent.BindSuccess(null))
                return@launchIo
            }

            AppLog.i("云端不存在绑定，进行云端绑定")
            val connectedDevice = TntManager.getInstance().getCurrentConnectedDevice()?.device as? CHRecorderDevice
            if (connectedDevice == null) {
                AppLog.i( "获取当前连接设备信息失败，云端绑定失败")
                bindStatus = 1
                // Depairing here leads to the BleResponseOk branch that reads bindStatus 1 and
                // posts BindingConflict.
                RecorderManager.getInstance().depairDevice()
                return@launchIo
            }

            val result = withContext(Dispatchers.IO) {
                // 绑定设备
                deviceRepository.bindDevice(
                    DeviceBean.DeviceBody(
                        sn = connectedDevice.sn,
                        name = connectedDevice.id ?: "",
                        model = connectedDevice.deviceEnterPwdCode.toString(),
                        version_number = connectedDevice.pinCode
                    )
                )
            }
            AppLog.i("result:[$result]")
            when (result.status) {
                0 -> {
                    AppLog.d("当前用户绑定设备成功")
                    bindStatus = 0
                    setLoadingState(false)

                    // 上报绑定事件
                    Analytics.logEvent("bind_device", Bundle())

                    // The membership type is null when the response is not a BindDeviceRsp or
                    // carries no data.
                    val isFreshMember = (result as? DeviceBean.BindDeviceRsp).let { it?.data?.membership_type }
                    _events.postEvent(DeviceConnectionEvent.BindSuccess(isFreshMember))
                }
                -1 -> {
                    AppLog.d("当前设备被其他用户绑定")
                    bindStatus = 1
                    RecorderManager.getInstance().depairDevice()
                }
                else -> {
                    // 云端绑定失败，记录错误信息并重置设备
                    AppLog.i("网络错误")
                    bindStatus = 2
                    // For example, a null msg with status 503 gives the network_badNetwork string
                    // followed by ":503"; a null status shows ":-4000".
                    bindServerErrorMsg = "${result.msg ?: AppContextHolder.getContext().resources.getString(R.string.network_badNetwork)}:${result.status ?: -4000}"
                    RecorderManager.getInstance().depairDevice()
                }
            }
        }
    }

    /** 开启扫描 */
    private fun startScan() {
        // Each scan starts from an empty map, and any loading spinner is cleared.
        deviceMap.clear()
        _state.postState { copy( isLoading = false) }
        // A new search starts only when none is running and the search manager is not in the
        // background.
        if (!BluetoothDeviceSearchManager.isSearching &&  !BluetoothDeviceSearchManager.inBackground) {
            AppLog.i( "开始蓝牙扫描")
            val searchTask: suspend () -> Unit = { BluetoothDeviceSearchManager.onStartBluetoothDeviceSearch() }
            GlobalScope.launch(CoroutineName("asynchronousRun-pool-${searchTask.hashCode()}") + Dispatchers.IO) {
                searchTask()
            }
        }
    }

    /** 停止扫描 */
    private fun stopScan() {
        AppLog.i("CancelSearchDevices")
        // The flag is cleared at once, before the stop runs on the main thread, so a following
        // startScan is not blocked by it.
        BluetoothDeviceSearchManager.isSearching = false
        GlobalScope.launch (Dispatchers.Main) { BluetoothDeviceSearchManager.onStopBluetoothDeviceSearch() }
    }

    /**
     * 绑定设备
     */
    private fun bindDevice(device: RecorderDevice) {
        launchUi {
            selectedDevice = device
            // Clears any leftover outcome so an earlier conflict or error is not reported for this
            // attempt.
            bindStatus = -1
            // The string stored under "username_key" is the token sent when connecting normally.
            val bindToken =  PreferencesUtil.getInstance().getString("username_key")
            AppLog.i("bindToken:[${bindToken}]")
            RecorderManager.getInstance().connectDevice(
                device,
                bindToken
            )
        }
    }

    private fun setLoadingState(isLoading: Boolean) {
        _state.postState { copy(isLoading = isLoading) }
    }

    override fun onStart() {
        super.onStart()
        // Callbacks from RecorderManager reach this view model only between onStart and onStop.
        RecorderManager.getInstance().addListener(chRecorderDeviceMessageResultDeviceListener)
    }

    override fun onStop() {
        super.onStop()
        RecorderManager.getInstance().removeListener(chRecorderDeviceMessageResultDeviceListener)
    }
}
