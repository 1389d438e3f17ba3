package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import b1.OneHourRecordClickListener
import ai.albeto.android.albeto.databinding.DialogRecordingOneHourBinding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

/***********************************************************************************
 * OneHourRecordDialog - One-hour recording dialog
 *
 * Description: 
 * Custom dialog with title, information text, a checkbox and a close button.
 * Features:
 * - Displays title and description text
 * - Checkbox with toggle functionality
 * - Close button
 *
 * Usage:
 * val dialog = OneHourRecordDialog(context)
 * dialog.apply {
 *
 *     onCheckedChange = { isChecked ->
 *         // Handle checkbox state change
 *     }
 * }
 ***********************************************************************************/
class OneHourRecordDialog(context: Context) : BaseBottomSheetDialog<DialogRecordingOneHourBinding>(
    context,
    inflate = DialogRecordingOneHourBinding::inflate
) {
    /**
     * Callback when checkbox state changes
     */
    var onCheckedChange: ((Boolean) -> Unit)? = null

    /**
     * This only swaps the checkbox icon. It does not call onCheckedChange; callers that need the
     * new state read isIconSelected.
     */
    fun toggleCheckbox() {
        if (binding.checkbox.selected) {
            binding.checkbox.setUnselectedIcon()
        } else {
            binding.checkbox.setSelectedIcon()
        }
    }


    /**
     * One listener class serves all four views. The trailing index tells it which view was tapped:
     * 0 is the close button, 1 the checkbox row, 2 the checkbox and 3 the label. Keep these
     * indices in step with the listener.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configure close button
        binding.tvClose.setOnClickListener(OneHourRecordClickListener(this@OneHourRecordDialog,0))

        // Configure checkbox layout
        binding.checkboxLayout.setOnClickListener(OneHourRecordClickListener(this@OneHourRecordDialog,1))

        // Configure checkbox button
        binding.checkbox.setOnClickListener(OneHourRecordClickListener(this@OneHourRecordDialog,2))

        // Configure check text
        binding.checkText.setOnClickListener(OneHourRecordClickListener(this@OneHourRecordDialog,3))
    }
}
