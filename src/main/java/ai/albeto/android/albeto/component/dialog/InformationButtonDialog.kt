/*
 * A bottom-sheet dialog with title, information text and a close view, filled from string
 * resources through the setters or from plain strings through showInfoDialog. Dismissing clears
 * the close listener, so it must be set again before each reuse.
 */
package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import ai.albeto.android.albeto.databinding.DialogInformationButtonBinding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

class InformationButtonDialog(
    context: Context,
) : BaseBottomSheetDialog<DialogInformationButtonBinding>(
    context = context,
    inflate = DialogInformationButtonBinding::inflate
) {
    var listener: (() -> Unit)? = null

    fun setCloseText(@StringRes stringRes: Int) {
        binding.tvClose.setText(stringRes)
    }

    fun setCloseListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun setInformationText(@StringRes stringRes: Int) {
        binding.tvInformation.setText(stringRes)

    }

    fun setTitleText(@StringRes stringRes: Int) {

        binding.tvTitle.setText(stringRes)
    }

    override fun dismiss() {
        listener = null
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.tvClose.setOnClickListener {
            // invoke() yields Unit, never null, so dismiss runs only when no listener is set; a
            // set listener must close the dialog itself.
            listener?.invoke() ?: dismiss()
        }
    }

    /** Shows the dialog with the two texts: the first as its title, the second below it. */
    fun showInfoDialog(desc1: String, desc2: String) {
        binding.tvTitle.text = desc1
        binding.tvInformation.text = desc2
        // A repeat call while the dialog is showing only swaps the texts rather than showing it
        // again.
        if (!isShowing) {
            show()
        }
    }
}
