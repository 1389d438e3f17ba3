/*
 * A bottom-sheet dialog that dismisses itself when btnConnect is tapped. It offers no listener or
 * setter, so the tap cannot be reported back to whoever showed it.
 */
package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import ai.albeto.android.albeto.databinding.DialogGuideStep3Binding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

class GuideStep3Dialog(
    context: Context
) : BaseBottomSheetDialog<DialogGuideStep3Binding>(
    context = context,
    inflate = DialogGuideStep3Binding::inflate
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnConnect.setOnClickListener {
            dismiss()
        }
    }
}
