package click

import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import android.view.View

/** The tip's button: runs the caller's completeListener, then closes the tip. */
class CellActionClickListener(private val dialog: TipsButtonDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.completeListener?.invoke()
        dialog.dismiss()
    }
}
