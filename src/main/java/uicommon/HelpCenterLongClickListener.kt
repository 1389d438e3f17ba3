package uicommon

import ai.albeto.android.albeto.dashboard.helpCenter.CopySupportEmailAction
import ai.albeto.android.albeto.dashboard.helpCenter.HelpCenterFragment
import android.view.View

/** A long press on the contact block copies the support e-mail address. */
class HelpCenterLongClickListener(private val fragment: HelpCenterFragment) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        CopySupportEmailAction(fragment).invoke()
        return true
    }
}
