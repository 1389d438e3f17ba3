/*
 * A bottom-sheet dialog that closes when its button view is tapped. It has no callback fields, so
 * the only effect of the tap is the dismissal itself.
 */
package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import ai.albeto.android.albeto.databinding.DialogGuideStep4Binding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

class GuideStep4Dialog(
    context: Context
) : BaseBottomSheetDialog<DialogGuideStep4Binding>(
    context = context,
    inflate = DialogGuideStep4Binding::inflate
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.button.setOnClickListener {
            dismiss()
        }
    }
}
