package uicommon

import ai.albeto.android.albeto.dashboard.helpCenter.ZendeskNotInitDialog
import android.view.View

/**
 * The buttons of the "support chat not ready" sheet, by [index]: 0 closes it; 1 closes it and
 * runs its onDismiss (the help centre hands it the copy of the support e-mail).
 */
class ZendeskNotInitClickListener(private val dialog: ZendeskNotInitDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        if (index == 1) dialog.onDismiss?.invoke()
    }
}
