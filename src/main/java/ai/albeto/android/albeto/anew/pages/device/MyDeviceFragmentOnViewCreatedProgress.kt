/*
 * Drives the circular progress dialog from OTA transfer progress while isActive is true.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.R

internal class MyDeviceFragmentOnViewCreatedProgress(
    private val isActive: Boolean,
    private val fragment: MyDeviceFragment,
) : (Int?) -> Unit {
    override fun invoke(progress: Int?) {
        if (isActive) {
            progress?.let {
                // The first value only opens the dialog with its message and is not drawn; later
                // values update the bar.
                if (fragment.circularProgressBarDialog.isShowing.not()) {
                    fragment.circularProgressBarDialog.showMessage(R.string.myDevice_TheFirmwareIsBeingUpdatedPleaseKeepTheDeviceConnectedToTheAPPBluetoothDuringThisPeriodPleaseDoNotUnplugTheDeviceChargingCableOrToggleTheDeviceSwitch)
                    fragment.circularProgressBarDialog.show()
                } else {
                    with(fragment.circularProgressBarDialog) {
                        binding.progressBar.setProgress(it)
                        // Progress is a percentage turned into degrees, so 50 gives 180 and 25
                        // gives 90.
                        binding.progressBar.sweepAngle = (it / 100.0 * 360.0).toInt()
                    }
                }
            }
        }
    }
}
