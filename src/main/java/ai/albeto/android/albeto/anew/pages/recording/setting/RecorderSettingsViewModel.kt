/*
 * View model behind the recorder settings screen. It exposes two read-only streams: a switching
 * flag that is true while an LED change is running, and UI events that ask the screen to dismiss.
 * A device listener is registered with RecorderManager in onStart and removed in onStop, so
 * dismiss events are posted only between those calls.
 */
package ai.albeto.android.albeto.anew.pages.recording.setting

import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHBluetoothStatus
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import recordersetting.RecorderSettingsUiState
import listener.RecorderDeviceListener
import recorder.RecorderDevice
import dispatchers.CoroutineDispatchers
import device.DeviceFileService
import livedata.SingleLiveEvent
import livedata.postEvent

/**
 * 录音机设置
 */

internal class RecorderSettingsViewModel(coroutineDispatchers: CoroutineDispatchers) :
    BaseViewModel(coroutineDispatchers) {

    private val switchingState = MutableLiveData(false)
    val switching: LiveData<Boolean> = switchingState


    override fun onResume() {
        super.onResume()
        // The LED status is read only while BLE is connected; otherwise resuming does nothing
        // extra.
        if (TntManager.getInstance().isBleConnected) {
            TntManager.getInstance().ledStatus
        }
    }

    private val mutableUiState: SingleLiveEvent<RecorderSettingsUiState> =
            SingleLiveEvent();
    val uiState: LiveData<RecorderSettingsUiState> = mutableUiState

    override fun onStart() {
        super.onStart()
        RecorderManager.getInstance().addListener(bluetoothListener)
    }

    override fun onStop() {
        super.onStop()
        RecorderManager.getInstance().removeListener(bluetoothListener)
    }

    /**
     * 监听蓝牙
     */
    private val bluetoothListener = object : RecorderDeviceListener {
        // Any change in connection info dismisses the screen, whatever serial number it carries.
        override fun onConnectionInfoChanged(serialNumber: String, info: RecorderDevice) {
            mutableUiState.postEvent(RecorderSettingsUiState.Dismiss)
        }

        override fun onBtStatusChange(serialNumber: String, status: CHBluetoothStatus) {
            // Other Bluetooth statuses are ignored; only a disconnect dismisses.
            if(status == CHBluetoothStatus.DISCONNECTED) {
                mutableUiState.postEvent(
                    RecorderSettingsUiState.Dismiss
                )
            }
        }
    }

    /**
     * 切换灯效状态
     */
    suspend fun toggleLEDSwitch(isOpen: Boolean) {
        // postValue lets this run from a background coroutine; the flag stays true while
        // setLedLight runs between the two posts.
        switchingState.postValue(true)
        DeviceFileService.setLedLight(isOpen)
        switchingState.postValue(false)
    }
}
