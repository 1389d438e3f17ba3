/*
 * Holds the state of the Bluetooth rename screen. Status events from the "BLEDeviceState" bus only
 * reach BleStatusCollector once onCreate has started collecting them. saveBleName marks saving and
 * sets the shared flag, and the collector later clears saving and reports the reconnect through
 * the two LiveData pairs.
 */
package ai.albeto.android.albeto.anew.pages.device.second.modifyblename

import ai.albeto.android.albeto.anew.api.repository.DeviceRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.util.manager.TntManager
import ai.albeto.android.albeto.anew.pages.device.MyDeviceViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torsatec.penblesdk.entity.BluetoothStatus
import logging.AppLog
import kotlinx.coroutines.launch
import dispatchers.CoroutineDispatchers

class ModifyBleNameViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    deviceRepository: DeviceRepository
) : BaseViewModel(coroutineDispatchers) {

    // 保存中
    val savingStatus = MutableLiveData<Boolean>(false)
    val savingStatusData: LiveData<Boolean> = savingStatus

    // 改名后设备已重新连接
    val reconnectedStatus = MutableLiveData<Boolean>(false)
    val reconnectedStatusData: LiveData<Boolean> = reconnectedStatus

    /**
     * 设备名称
     */
    var deviceName : String = ""

    override fun onCreate() {
        super.onCreate()
        // The collection is tied to viewModelScope, so it ends when the view model is cleared.
        viewModelScope.launch {
            FlowEventBus.eventFlow<Pair<String,BluetoothStatus>>("BLEDeviceState")
                .collect(BleStatusCollector(this@ModifyBleNameViewModel))
        }
    }

    /**
     * 保存蓝牙名称
     */
    fun saveBleName(name: String){
        viewModelScope.launch {
            savingStatus.postValue(true)
            // A null result counts as failure and ends saving at once; any other result leaves
            // saving true until the collector sees a reconnect.
            if (TntManager.getInstance().setBleName(name) == null) {
                AppLog.e("设置蓝牙名称出错")
                savingStatus.postValue(false)
            } else {
                AppLog.d("设置蓝牙名称成功")
                MyDeviceViewModel.isFotaInProgress = true
            }
        }
    }

}
