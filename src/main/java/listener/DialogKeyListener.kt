package listener

import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import android.content.DialogInterface
import android.view.KeyEvent

/** Back on the tip runs the caller's cancelListener and closes the tip. */
class DialogKeyListener(private val dialog: TipsButtonDialog) : DialogInterface.OnKeyListener {
    override fun onKey(d: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK || event?.action != KeyEvent.ACTION_UP) return false
        dialog.cancelListener?.invoke()
        dialog.dismiss()
        return true
    }
}
