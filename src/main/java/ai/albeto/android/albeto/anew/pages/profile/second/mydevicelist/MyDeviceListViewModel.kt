/*
 * Drives a device list screen: each resume fetches the bound devices from the repository into
 * LiveData, or posts a toast message on failure. connectDevice stores the chosen serial number,
 * may start a Bluetooth search, then polls a shared connecting flag once per second. A recorder
 * listener, registered only between onStart and onStop, clears that flag on CONNECTED or passes
 * failures to connectFail. The polling loop also calls connectFail on timeout, which clears the
 * stored serial, emits a one-shot ConnectFailed event and posts a list refresh.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.mydevicelist

import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.anew.api.repository.DeviceRepository
import ai.albeto.android.albeto.anew.manager.BluetoothDeviceSearchManager
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHBluetoothStatus
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectBleFailed
import ai.albeto.android.albeto.util.helper.RecordingPenStateHelper
import ai.albeto.android.albeto.util.manager.RecorderManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dispatchers.CoroutineDispatchers
import event.DeviceEvent
import livedata.postEvent
import kotlinx.coroutines.delay
import listener.RecorderDeviceListener
import livedata.SingleLiveEvent
import logging.AppLog

class MyDeviceListViewModel(
    dispatchers: CoroutineDispatchers,
    private val deviceRepository: DeviceRepository
) : BaseViewModel(dispatchers) {

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _devices = MutableLiveData<MutableList<DeviceBean.DeviceBody>>(mutableListOf())
    val devices: LiveData<MutableList<DeviceBean.DeviceBody>> = _devices

    private val _events = SingleLiveEvent<DeviceEvent>()
    val eventStream: LiveData<DeviceEvent> = _events

    /**
     * Key posted on FlowEventBus after a connect succeeds or fails, so listeners reload the list.
     */
    val refreshListKey = "REFRESH_LIST"

    override fun onResume() {
        super.onResume()
        launchIo {
            _loading.postValue(true)

            val resp = deviceRepository.getBindList()
            when {
                // Only a successful GetBindListRsp replaces the list; any other response leaves
                // the previous list in place.
                resp.isSuccess() && resp is DeviceBean.GetBindListRsp -> _devices.postValue(resp.data_devices.toMutableList())
                else -> {
                    val msg = "Network error"
                    // Uses the response's own message when present, else the fixed fallback text.
                    FlowEventBus.post("SHOW_TOAST_DashboardActivity", resp.msg ?: msg)
                }
            }
            _loading.postValue(false)
        }
    }

    fun connectDevice(sn: String) {
        launchIo {
            _loading.postValue(true)
            // The flag lives in the companion object, so every instance and every pending loop
            // watches the same value.
            connecting = true
            AppLog.log("connectDevice:[$sn]")
            RecorderManager.getInstance().checkMultiBind()
            RecordingPenStateHelper.getInstance().clearPenState()
            PreferencesUtil.getInstance().putString("device_bind_sn_key", sn)
            // 搜索蓝牙
            if (!BluetoothDeviceSearchManager.isSearching && !BluetoothDeviceSearchManager.inBackground) {
                BluetoothDeviceSearchManager.onStartBluetoothDeviceSearch()
            }
            // 超时检测
            var i = 0
            // The loop ends when the listener or connectFail clears connecting; otherwise i
            // reaches 31 after 31 one-second delays and the timeout failure fires.
            while(connecting){
                if (i > 30){
                    connectFail(CHConnectBleFailed.CONNECT_BLE_FAILED_TIMEOUT)
                    break
                }
                i++
                delay(1000)
            }
        }
    }

    private val chRecorderDeviceMessageResultDeviceListener = object : RecorderDeviceListener{
        override fun onBleConnectFail(sn: String, errType: CHConnectBleFailed) {
            AppLog.log("sn:[${sn}] connectFailed:[$errType]")
            launchIo {
                connectFail(errType)
            }
        }

        override fun onBtStatusChange(sn: String, status: CHBluetoothStatus) {
            // Other statuses are ignored; the serial number is not compared, so any CONNECTED
            // report ends the wait.
            if (status == CHBluetoothStatus.CONNECTED){
                connecting = false
                _loading.postValue(false)
                launchIo {
                    FlowEventBus.post("SHOW_TOAST_DashboardActivity","Connected")
                    FlowEventBus.post(refreshListKey, "")
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // While stopped, listener callbacks are missed, but a running timeout loop still reports
        // failure.
        RecorderManager.getInstance().addListener(chRecorderDeviceMessageResultDeviceListener)
    }

    override fun onStop() {
        super.onStop()
        RecorderManager.getInstance().removeListener(chRecorderDeviceMessageResultDeviceListener)
    }

    private suspend fun connectFail(failType: CHConnectBleFailed) {
        // Undoes the serial stored by connectDevice, then resets connecting so the polling loop
        // exits.
        PreferencesUtil.getInstance().putString("device_bind_sn_key", "")
        val event = DeviceEvent.ConnectFailed(failType)
        _events.postEvent(event)
        FlowEventBus.post(refreshListKey, "")
        connecting = false
        _loading.postValue(false)
    }

    companion object {
        // Shared across instances: true while a connection attempt is waiting for the device
        private var connecting = false
    }

}
