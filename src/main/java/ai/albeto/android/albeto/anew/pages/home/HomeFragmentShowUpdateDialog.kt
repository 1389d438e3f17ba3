/*
 * Fills the fragment's shared optional-button dialog with firmware-update texts and a confirm
 * listener, then shows it unless it is already visible.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.R

suspend fun HomeFragment.homeFragmentShowUpdateDialog(versionInfo: String?) {
    val tipsOptionalButtonDialog = tipsOptionalButtonDialog
    tipsOptionalButtonDialog.setTitleRes(R.string.Firmware_Upgrade)
    // The message is the localized text, a newline, then versionInfo; a null versionInfo is
    // appended as "null" by string concatenation.
    tipsOptionalButtonDialog.setMessageText(
        this.resources.getString(
            R.string.There_is_a_new_Firmware_version
        ) + "\n" + versionInfo
    )
    tipsOptionalButtonDialog.setCancelTextRes(R.string.Next_time)
    tipsOptionalButtonDialog.setSureTextRes(R.string.Update)
    tipsOptionalButtonDialog.setOnSureListener(showDeviceUpdateDialogSure())
    // All texts and the listener are set before this check, so a repeat event reconfigures the
    // dialog without calling show again.
    if (!tipsOptionalButtonDialog.isShowing) {
        tipsOptionalButtonDialog.show()
    }
}
