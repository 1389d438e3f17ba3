/*
 * A bottom-sheet dialog whose single wired action closes it when deviceBtn is tapped. It exposes
 * no listener, so callers get no signal that the button was pressed.
 */
package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import ai.albeto.android.albeto.databinding.DialogGuideStep2Binding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

class GuideStep2Dialog(
    context: Context
) : BaseBottomSheetDialog<DialogGuideStep2Binding>(
    context = context,
    inflate = DialogGuideStep2Binding::inflate
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.deviceBtn.setOnClickListener {
            dismiss()
        }
    }
}
