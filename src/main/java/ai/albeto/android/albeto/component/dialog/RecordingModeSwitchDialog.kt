package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import b1.RecordingModeSwitchClickListener
import ai.albeto.android.albeto.databinding.DialogRecordingModeSwitchBinding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

/***********************************************************************************
 * RecordingModeSwitchDialog - Recording mode switch dialog
 *
 * Description: 
 * Custom dialog with title, information text, a checkbox and a close button.
 * Features:
 * - Displays title and description text
 * - Checkbox with toggle functionality
 * - Close button
 *
 * Usage:
 * val dialog = RecordingModeSwitchDialog(context)
 * dialog.apply {
 *
 *     onCheckedChange = { isChecked ->
 *         // Handle checkbox state change
 *     }
 * }
 ***********************************************************************************/
class RecordingModeSwitchDialog(context: Context) : BaseBottomSheetDialog<DialogRecordingModeSwitchBinding>(
    context,
    inflate = DialogRecordingModeSwitchBinding::inflate
) {
    /**
     * Callback when checkbox state changes
     */
    var onCheckedChange: ((Boolean) -> Unit)? = null

    /**
     * This flips the icon between selected and unselected and nothing else. The onCheckedChange
     * callback is not fired from here.
     */
    fun toggleCheckbox() {
        if (binding.checkbox.selected) {
            binding.checkbox.setUnselectedIcon()
        } else {
            binding.checkbox.setSelectedIcon()
        }
    }


    /**
     * All four click targets use the same listener type. The integer argument identifies the
     * source: 0 is close, 1 is the checkbox layout, 2 is the checkbox and 3 is the text. Changing
     * a number changes which action that view triggers.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configure close button
        binding.tvClose.setOnClickListener(RecordingModeSwitchClickListener(this@RecordingModeSwitchDialog,0))

        // Configure checkbox layout
        binding.checkboxLayout.setOnClickListener(RecordingModeSwitchClickListener(this@RecordingModeSwitchDialog,1))

        // Configure checkbox button
        binding.checkbox.setOnClickListener(RecordingModeSwitchClickListener(this@RecordingModeSwitchDialog, 2))

        // Configure check text
        binding.checkText.setOnClickListener(RecordingModeSwitchClickListener(this@RecordingModeSwitchDialog, 3))
    }
}
