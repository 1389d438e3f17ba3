/*
 * A bottom sheet dialog built from its inflated binding. It has a single button, and that button's
 * click listener only dismisses the dialog.
 */
package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import ai.albeto.android.albeto.databinding.BindMembershipDialogBinding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

class BindMemberShipDialog(context: Context) : BaseBottomSheetDialog<BindMembershipDialogBinding>(
    context,
    inflate = BindMembershipDialogBinding::inflate
) {

    companion object {
        /**
         * Holds 0 in the companion; nothing in this class reads it.
         */
        val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.button.setOnClickListener {
            dismiss()
        }
    }
}
