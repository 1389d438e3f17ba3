package listener

import ai.albeto.android.albeto.component.dialog.TipsDialog
import android.view.View

/** TipsDialog's buttons, by [index]: 0 runs cancelListener, 1 confirmListener; either closes it. */
class DialogClickListener(private val dialog: TipsDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (index == 0) dialog.cancelListener?.invoke() else dialog.confirmListener?.invoke()
        dialog.dismiss()
    }
}
