/*
 * Passes value to DeviceFileService.setUsbEnabled, posting mutableIsLoading true before the
 * suspending call and false after it.
 */
package ai.albeto.android.albeto.anew.pages.device

import device.DeviceFileService

suspend fun MyDeviceViewModel.disableUSB(value: Boolean) {
    mutableIsLoading.postValue(true)
    DeviceFileService.setUsbEnabled(value)
    mutableIsLoading.postValue(false)
}
