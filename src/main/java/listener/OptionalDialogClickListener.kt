package listener

import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import android.view.View

/**
 * TipsOptionalButtonDialog's buttons, by [index]: 0 runs cancelListener, 1 sureListener; then the
 * dialog closes, unless the listener set skipDismiss to keep it open.
 */
class OptionalDialogClickListener(private val dialog: TipsOptionalButtonDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (index == 0) dialog.cancelListener?.invoke() else dialog.sureListener?.invoke()
        dialog.dismiss()
    }
}
