/*
 * Fills the fragment's shared tips dialog with the WiFi transfer failure title and message, the
 * Close and Retry labels, and a retry action, then shows it.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.R

internal class WifiTransferFailedHandler(
    private val fragment: FileFragment
) : (String) -> Unit {
    override fun invoke(event: String) {
        fragment.tipsOptionalButtonDialog.apply {
            setTitleRes(R.string.voicefile_OpenWifiQuicklySpread)
            setMessageRes(R.string.Android_voicefile_PleaseCheckWhetherTheDeviceIsInWiFiTransmissionModeIfTheDeviceIsNormalPleaseTryAgainIfTheRetryStillFailsPleaseContact)
            setCancelTextRes(R.string.play_Close)
            setSureTextRes(R.string.alert_Retry)
            setOnSureListener(WiFiQuickTransferFaildTipsAction(fragment))
            // The same dialog is reused, so repeated failure events refresh its texts and listener
            // but show it only once while it is open.
            if (!isShowing) show()
        }
    }
}
