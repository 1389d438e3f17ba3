package b1

import ai.albeto.android.albeto.component.dialog.TextInputDialog
import android.view.View

/** TextInputDialog's buttons, by [index]: 0 cancels (onCancel), 1 hands the trimmed text to onConfirm; either closes it. */
class TextInputClickListener(private val dialog: TextInputDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (index == 0) dialog.onCancel?.invoke() else dialog.onConfirm?.invoke(dialog.inputText)
        dialog.dismiss()
    }
}
