/*
 * Turns the device LED on or off through DeviceFileService, with the loading flag held true for
 * the whole call.
 */
package ai.albeto.android.albeto.anew.pages.device

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import device.DeviceFileService

fun MyDeviceViewModel.setLedLight(value: Boolean) = viewModelScope.launch {
    mutableIsLoading.postValue(true)
    DeviceFileService.setLedLight(value)
    mutableIsLoading.postValue(false)
}
