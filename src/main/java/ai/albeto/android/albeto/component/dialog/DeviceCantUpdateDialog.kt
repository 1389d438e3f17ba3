/*
 * A bottom-sheet dialog with two clickable views that pass taps to cancel and confirm callbacks
 * set by the caller. Dismissing clears both callbacks, so callers must set them again before
 * showing it anew.
 */
package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import ai.albeto.android.albeto.databinding.DialogCantUpdateDeviceBinding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

class DeviceCantUpdateDialog(
    context: Context,
) : BaseBottomSheetDialog<DialogCantUpdateDeviceBinding>(
    context = context,
    inflate = DialogCantUpdateDeviceBinding::inflate
) {
    var cancelListener: (() -> Unit)? = null
    var confirmListener: (() -> Unit)? = null

    override fun dismiss() {
        cancelListener = null
        confirmListener = null
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cancel callback runs before dismiss because dismiss nulls it, and a later call would
        // find nothing to invoke.
        binding.guidelineCenter.setOnClickListener {
            cancelListener?.invoke()
            dismiss()
        }
        binding.tvMessage1.setOnClickListener {
            // A confirm listener decides itself whether the dialog closes.
            confirmListener?.invoke() ?: dismiss()
        }
    }
}
