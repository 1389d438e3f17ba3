package listener

import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import android.view.View

/** The two buttons of a two-choice tip: [index] 0 the cancel button, 1 the sure button; each closes the tip. */
class OptionalDialogClickListener(private val dialog: TipsOptionalButtonDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // dismiss() forgets the listeners, so the chosen one runs first
        val listener = if (index == 0) dialog.cancelListener else dialog.sureListener
        listener?.invoke()
        dialog.dismiss()
    }
}
