package b1

import ai.albeto.android.albeto.component.dialog.RecordingModeSwitchDialog
import android.view.View

/** The clicks of the recording-mode tip (see [onTipCheckboxClick] for the indexes). */
class RecordingModeSwitchClickListener(private val dialog: RecordingModeSwitchDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) = onTipCheckboxClick(
        index, dialog::dismiss, dialog::toggleCheckbox, { dialog.binding.checkbox.selected }, dialog.onCheckedChange
    )
}
