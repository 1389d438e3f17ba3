/*
 * Sets up the fragment's optional button dialog as a software update prompt carrying the given
 * text, then shows it.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.R

fun HomeFragment.showUpdateDialog(content: String) {
    tipsOptionalButtonDialog.run {
        setTitleRes(R.string.Software_Update)
        // Joins the localized new version line and the content with a newline;
        // this@showUpdateDialog reaches the fragment's resources inside run.
        setMessageText("${this@showUpdateDialog.resources.getString(R.string.There_is_a_new_App_version)}\n${content}")
        setCancelTextRes(R.string.Next_time)
        setOnCancelListener(updateDialogCancelListener())

        setSureTextRes(R.string.Update)

        // The sure listener is built with the dialog itself.
        setOnSureListener(updateDialogSureListener(this))
        // When the dialog is already visible, a repeat event only updates its texts.
        if (!isShowing) {
            show()
        }
    }
}
