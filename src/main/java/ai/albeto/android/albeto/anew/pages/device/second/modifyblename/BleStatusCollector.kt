/*
 * Handles Bluetooth status pairs for the rename screen: a disconnect asks the BLE agent to
 * reconnect, and a connect may finish a pending save on the given view model.
 */
package ai.albeto.android.albeto.anew.pages.device.second.modifyblename

import ai.albeto.android.albeto.anew.pages.device.MyDeviceViewModel
import ai.albeto.android.albeto.util.manager.TntManager
import com.torsatec.penblesdk.entity.BluetoothStatus
import logging.AppLog
import kotlinx.coroutines.flow.FlowCollector

class BleStatusCollector(private val model : ModifyBleNameViewModel) : FlowCollector<Pair<String, BluetoothStatus>> {
    override suspend fun emit(value: Pair<String, BluetoothStatus>) {
        val bleAddress = value.first
        val status = value.second
        AppLog.d("BluetoothStatus --> [$status]")

        when (status) {
            BluetoothStatus.DISCONNECTED -> {
                TntManager.getInstance().bleAgent.reconnect(true)
            }
            BluetoothStatus.CONNECTED -> {
                // saveBleName sets this flag after a successful setBleName, so only the first
                // connect after it posts; clearing the flag first makes later connects do nothing.
                if (MyDeviceViewModel.isFotaInProgress) {
                    MyDeviceViewModel.isFotaInProgress = false
                    model.savingStatus.postValue(false)
                    model.reconnectedStatus.postValue(true)
                }
            }

            else -> {}
        }
    }
}
