/*
 * Shows a bottom-sheet prompt with cancel and confirm text buttons, built on BaseBottomSheetDialog
 * with a DialogTipsBinding. onCreate gives each button a DialogClickListener bound to this dialog,
 * with 0 for tvCancel and 1 for tvSure. dismiss clears both listener fields before closing.
 */
package ai.albeto.android.albeto.component.dialog

import ai.albeto.android.albeto.databinding.DialogTipsBinding
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog
import listener.DialogClickListener

class TipsDialog(context: Context) :
    BaseBottomSheetDialog<DialogTipsBinding>(context, inflate = {
        DialogTipsBinding.inflate(it)
    }) {
    var confirmListener: (() -> Unit)? = null
    var cancelListener: (() -> Unit)? = null

    override fun dismiss() {
        confirmListener = null
        cancelListener = null
        super.dismiss()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.tvCancel.setOnClickListener(DialogClickListener(this, 0))
        binding.tvSure.setOnClickListener(DialogClickListener(this, 1))
    }
}
