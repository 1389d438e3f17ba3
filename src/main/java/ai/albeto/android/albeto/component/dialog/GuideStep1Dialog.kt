/*
 * A bottom-sheet dialog with no callbacks: tapping either its container view or goConnectBtn only
 * dismisses it.
 */
package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import ai.albeto.android.albeto.databinding.DialogGuideStep1Binding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

class GuideStep1Dialog(
    context: Context
) : BaseBottomSheetDialog<DialogGuideStep1Binding>(
    context = context,
    inflate = DialogGuideStep1Binding::inflate
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tapping the container, not only the button, also closes the sheet.
        binding.container.setOnClickListener {
            dismiss()
        }
        binding.goConnectBtn.setOnClickListener {
            dismiss()

        }
    }


}
