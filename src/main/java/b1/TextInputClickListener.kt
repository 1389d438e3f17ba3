package b1

import ai.albeto.android.albeto.component.dialog.TextInputDialog
import android.view.View

/** The buttons of a text input dialog: [index] 0 cancel, 1 confirm (with the text typed); each closes it. */
class TextInputClickListener(private val dialog: TextInputDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (index == 0) dialog.onCancel?.invoke() else dialog.onConfirm?.invoke(dialog.inputText)
        dialog.dismiss()
    }
}
