/*
 * Turns an OTA push result into dialog changes on the fragment, running only when isActive is true
 * and the finish flag is non-null. A success closes the circular progress dialog and shows a
 * completion message in the shared tips dialog. A finished push with no error and no success only
 * rewrites the progress dialog's message, and only if that dialog is still open. Any other case
 * closes the progress dialog and fills the tips dialog with a title and message chosen from the
 * CHOtaPushError value.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.dataSource.recorderDevice.CHRecorderDevice
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHOtaPushError
import ai.albeto.android.albeto.util.manager.RecorderManager

internal class MyDeviceFragmentOnViewCreatedOtaResult(
    private val isActive: Boolean,
    private val fragment: MyDeviceFragment,
) : (Boolean?, Boolean?, CHOtaPushError?) -> Unit {
    override fun invoke(success: Boolean?, finish: Boolean?, error: CHOtaPushError?) {
        if (isActive) {
            finish?.let {
                kj.a.a.a("ota结果：$it 错误原因 $error")
                // success is compared with true, so both null and false go down the non-success
                // path.
                if (success != true) {
                    // For example, finish true with error null and success false lands here;
                    // finish false, or any non-null error, goes to the failure dialog instead.
                    if (it == true && error == null) {
                        if (fragment.circularProgressBarDialog.isShowing) {
                            // No current device, or one that is not a CHRecorderDevice, yields -1
                            // and so picks the second message.
                            val mAuto =
                                (RecorderManager.current().currentDevice()?.device as? CHRecorderDevice)?.firmwareVersionCode
                                    ?: -1
                            // A version of 20 or more shows the automatic-restart message; 19 or
                            // below, including the -1 fallback, shows the charge-related message.
                            if (mAuto > 19) {
                                fragment.circularProgressBarDialog.showMessage(R.string.Android_myDevice_TheDeviceIsBeingUpgradedTheDeviceWillRestartAutomaticallyAfterSuccessfulUpgradeExpectToWaitForAbout1minuteDuringThisTimePleaseDoNotUnplugTheDeviceChargingCableOrToggleTheDeviceSwitch)
                            } else {
                                fragment.circularProgressBarDialog.showMessage(R.string.Android_myDevice_PleaseDoNotUnplugTheChargingCableOrToggleTheDeviceSwitchDuringThePeriodWhenTheFirmwareTransferIsCompletedAndTheDeviceIsAutomaticallyUpgradedWhenItIsChargedAbove30Percent)
                            }
                        }
                    } else {
                        // The failure path also runs for finish false with a null error, which
                        // falls to the else branches and shows the generic upgrade-failure title
                        // and retry message.
                        fragment.circularProgressBarDialog.dismiss()
                        with(fragment.tipsButtonDialog) {
                            setTitleRes(
                                when (error) {
                                    CHOtaPushError.mode_conflict -> R.string.myDevice_TheDeviceIsNotInAPPControlMode
                                    CHOtaPushError.switch_error -> R.string.myDevice_TheDeviceIsNotInAPPControlMode
                                    else -> R.string.ForcedUpgrade_UpgradeFailure
                                }
                            )
                            // Several errors share one message: packet and signature errors map to
                            // the same text, and the two file errors and the task-prepare error
                            // map to another.
                            setMessageRes(
                                when (error) {
                                    CHOtaPushError.mode_conflict -> R.string.connect_TheDeviceIsNotInAPPControlModePleaseFlipTheSwitchToAPPControlModeAndTryAgain
                                    CHOtaPushError.switch_error -> R.string.connect_TheDeviceIsNotInAPPControlModePleaseFlipTheSwitchToAPPControlModeAndTryAgain
                                    CHOtaPushError.flash_error -> R.string.myDevice_EquipmentFailureFlashWriteFailure
                                    CHOtaPushError.full_memory -> R.string.myDevice_EquipmentFailureBecauseSpaceIsFull
                                    CHOtaPushError.usb_mode -> R.string.myDevice_EquipmentFailureBecauseUDiskMode
                                    CHOtaPushError.low_power_error -> R.string.myDevice_EquipmentFailureTryAgain
                                    CHOtaPushError.version_match_error -> R.string.myDevice_EquipmentFailureVersionNotMatch
                                    CHOtaPushError.packet_error -> R.string.myDevice_EquipmentFailureTryTooMuch
                                    CHOtaPushError.frimware_sign_error -> R.string.myDevice_EquipmentFailureTryTooMuch
                                    CHOtaPushError.file_content_error -> R.string.myDevice_EquipmentFailureBecauseDocumentExceptions
                                    CHOtaPushError.file_version_error -> R.string.myDevice_EquipmentFailureBecauseDocumentExceptions
                                    CHOtaPushError.task_prepare_error -> R.string.myDevice_EquipmentFailureBecauseDocumentExceptions
                                    CHOtaPushError.normal_update_failed -> R.string.myDevice_ConnectionInterruptedDeviceUpdateFailedPleaseTryAgainOrContactOnlineCustomerServiceDirectly
                                    else -> R.string.myDevice_EquipmentFailureTryAgain
                                }
                            )
                            setCompleteTextRes(R.string.GuidePage_GotIt)
                            if (isShowing.not()) {
                                show()
                            }
                        }
                    }
                } else {
                    fragment.circularProgressBarDialog.dismiss()
                    with(fragment.tipsButtonDialog) {
                        setTitleRes(R.string.myDevice_FirmwareUpdates)
                        setMessageRes(R.string.myDevice_CongratulationsFirmwareUpdateSuccessful)
                        setCompleteTextRes(R.string.myDevice_Complete)
                        if (isShowing.not()) {
                            show()
                        }
                    }
                }
            }
        }
    }
}
