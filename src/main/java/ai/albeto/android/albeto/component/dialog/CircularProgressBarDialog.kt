/*
 * A bottom sheet dialog showing a message text view and a close icon. showMessage swaps the
 * message through the binding, and the close icon dismisses the dialog.
 */
package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import ai.albeto.android.albeto.databinding.DialogCircularProgressBarBinding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

class CircularProgressBarDialog(context: Context) :
    BaseBottomSheetDialog<DialogCircularProgressBarBinding>(
        context,
        inflate = DialogCircularProgressBarBinding::inflate
    ) {

    companion object {
        val DEFAULT_VALUE = 0
    }

    /**
     * Takes a string resource id rather than text, so callers pass an R.string value that setText
     * resolves.
     */
    fun showMessage(@StringRes msgId: Int) {
        binding.tvInfo.setText(msgId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The close icon is the only dismiss action set in this class.
        binding.ivClose.setOnClickListener {
            dismiss()
        }
    }
}
